// Stand-in for Google Cast's framework.media.RemoteMediaClient: the stand-in receiver plays the loaded
// media with the ExoPlayer stand-in, so the position moves on the main looper's clock and the
// duration comes from the media; reaching the end reports IDLE with reason FINISHED. Status updates
// reach the listeners on the main looper.
package com.google.android.gms.cast.framework.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Context mContext;
    private SimpleExoPlayer mPlayer;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private PendingResult<MediaChannelResult> mPendingLoad;

    public RemoteMediaClient(Context context) {
        mContext = context;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /** The result comes once the receiver has loaded the media (or failed to). */
    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options) {
        if (mPlayer != null) mPlayer.release();
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
        PendingResult<MediaChannelResult> result = mPendingLoad = new PendingResult<>();
        // Plays on this device with ExoPlayer; real Cast sends the load to the receiver and plays
        // nothing locally.
        mPlayer = ExoPlayerFactory.newSimpleInstance(mContext, new DefaultTrackSelector());
        mPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) mIdleReason = MediaStatus.IDLE_REASON_FINISHED;
                // The load result comes when the local player first reaches READY, in place of the
                // receiver's answer; later READY states find mPendingLoad already null.
                if (playbackState == Player.STATE_READY) finishLoad(Status.RESULT_SUCCESS);
                statusUpdated();
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                mIdleReason = MediaStatus.IDLE_REASON_ERROR;
                finishLoad(new Status(13, String.valueOf(error.getCause())));
                statusUpdated();
            }
        });
        Uri uri = Uri.parse(mediaInfo.getContentId());
        String type = String.valueOf(mediaInfo.getContentType()).toLowerCase(Locale.US);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mContext, null,
                new DefaultHttpDataSourceFactory("CastReceiver"));
        mPlayer.prepare(Util.inferContentType(uri.getLastPathSegment()) == C.TYPE_HLS || type.contains("mpegurl")
                || type.equals("hls")
                ? new HlsMediaSource(uri, dataSourceFactory, 0, null, null)
                : new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), null, null));
        mPlayer.seekTo(options.getPlayPosition());
        mPlayer.setPlayWhenReady(options.getAutoplay());
        return result;
    }

    public MediaStatus getMediaStatus() {
        if (mPlayer == null) return null;
        switch (mPlayer.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                return new MediaStatus(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE);
            case Player.STATE_READY:
                return new MediaStatus(mPlayer.getPlayWhenReady() ? MediaStatus.PLAYER_STATE_PLAYING
                        : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
            default:
                return new MediaStatus(MediaStatus.PLAYER_STATE_IDLE, mIdleReason);
        }
    }

    public long getApproximateStreamPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    /** 0 while unknown. */
    public long getStreamDuration() {
        return mPlayer == null ? 0 : Math.max(0, mPlayer.getDuration());
    }

    /**
     * Returns nothing here, unlike real Cast, where play, pause, seek and stop each return a
     * PendingResult for the request.
     */
    public void play() {
        if (mPlayer != null) mPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        if (mPlayer != null) mPlayer.setPlayWhenReady(false);
    }

    public void seek(long position) {
        if (mPlayer != null) mPlayer.seekTo(position);
    }

    public void stop() {
        if (mPlayer == null) return;
        mIdleReason = MediaStatus.IDLE_REASON_CANCELED;
        mPlayer.stop();
    }

    private void finishLoad(Status status) {
        PendingResult<MediaChannelResult> result = mPendingLoad;
        mPendingLoad = null;
        if (result != null) result.setResult(() -> status);
    }

    /**
     * Only onStatusUpdated is ever called; real Cast also calls onMetadataUpdated and the other
     * callbacks as receiver messages arrive.
     */
    private void statusUpdated() {
        mHandler.post(() -> {
            for (Listener listener : mListeners) listener.onStatusUpdated();
        });
    }
}
