// Stand-in for the second-screen SDK's tv.belsario.core.devices.model.DeviceInstance: a screen with a
// controller that records the video state it is asked for and reports it on its sync channel.
package tv.belsario.core.devices.model;

import tv.belsario.api.ScreenType;
import tv.belsario.core.remote.controller.sync.channel.status.StatusSyncChannel;
import tv.belsario.core.remote.controller.sync.channel.status.VideoStatusInfo;
import tv.belsario.model.VideoInfo;
import tv.belsario.sync.channel.base.SyncMessageEmitter;

public class DeviceInstance {
    public String friendlyName;
    public Controller controller = new Controller();
    private final DeviceInfo mDeviceInfo = new DeviceInfo();

    public DeviceInstance(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public String toString() {
        return friendlyName;
    }

    public static class DeviceInfo {
        public ScreenType getScreenType() {
            return ScreenType.TV;
        }
    }

    public static class Controller {
        private final StatusSyncChannel mSyncChannel = new StatusSyncChannel();

        public SyncMessageEmitter getSyncChannel() {
            return mSyncChannel;
        }

        public boolean isVideoInProgress() {
            return mSyncChannel.getVideoStatusInfo() != null;
        }

        public void start(VideoInfo video, long position) {
            mSyncChannel.report(video.getGUID(), "PLAYING", position);
        }

        public void seek(VideoInfo video, long position) {
            mSyncChannel.report(video.getGUID(), isVideoInProgress() ? mSyncChannel.getStatus() : "PLAYING", position);
        }

        public void stop(VideoInfo video, String reason) {
            mSyncChannel.report(video.getGUID(), "INTERRUPTED", position());
        }

        public void play(VideoInfo video) {
            mSyncChannel.report(video.getGUID(), "PLAYING", position());
        }

        public void pause(VideoInfo video) {
            mSyncChannel.report(video.getGUID(), "PAUSED", position());
        }

        private long position() {
            VideoStatusInfo info = mSyncChannel.getVideoStatusInfo();
            return info != null ? info.position : 0;
        }
    }
}
