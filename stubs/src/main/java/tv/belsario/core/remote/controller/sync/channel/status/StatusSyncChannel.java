// Stand-in for the second-screen SDK's tv.belsario.core.remote.controller.sync.channel.status.StatusSyncChannel:
// keeps a screen's last video status and emits each report as a VideoStatusMessage on the main looper.
package tv.belsario.core.remote.controller.sync.channel.status;

import android.os.Handler;
import android.os.Looper;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.VideoStatusMessage;

public class StatusSyncChannel extends SyncMessageEmitter {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoStatusInfo mVideoStatusInfo;
    private String mStatus;

    public VideoStatusInfo getVideoStatusInfo() {
        return mVideoStatusInfo;
    }

    public String getStatus() {
        return mStatus;
    }

    /** PLAYING and PAUSED leave the video in progress; any other status ends it. */
    public void report(String guid, String status, long position) {
        mStatus = status;
        if ("PLAYING".equals(status) || "PAUSED".equals(status)) {
            mVideoStatusInfo = new VideoStatusInfo();
            mVideoStatusInfo.guid = guid;
            mVideoStatusInfo.position = position;
        } else {
            mVideoStatusInfo = null;
        }
        final VideoStatusMessage message = new VideoStatusMessage();
        message.setGUID(guid);
        message.setVideoStatus(status);
        message.setVideoPosition(position);
        mHandler.post(() -> emit(message));
    }
}
