/*
 * Abstract base for a local video player that keeps a desired playback state and drives subclass
 * hooks such as initPlayback, startPlayback, pausePlayback, seekPlaybackTo, stopPlayback and
 * releasePlayer around it. A caller runs init with a surface and URL, which resets the subtitle
 * stream, records the URL, starts playback setup, and on a new thread points a
 * MediaMetadataRetriever at the URL so getFrameAt can extract frames. onPrepared moves the state
 * to PREPARED and publishes HLS subtitle tracks through a BehaviorSubject. Control methods change
 * mPlaybackState through setPlaybackState, which notifies the listener, and SavedState carries
 * state and position through a Parcel into a new instance's constructor.
 */
package co.cytero.videoapp.playback.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.SurfaceView;

import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.RemoteLog;
import co.cytero.videoapp.ads.IAdsPlayerConnector;
import co.cytero.videoapp.playback.PlaybackManager;
import co.cytero.videoapp.playback.CyteroPlayer;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.NonFatalException;
import co.cytero.videoapp.util.PlaybackState;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Video player that provides a simple playback state (playing, paused, ...)
 */

public abstract class CyteroLocalPlayer extends CyteroPlayer implements IAdsPlayerConnector {

    /**
     * Log tag shared with subclasses.
     */
    protected static final String TAG = LogTags.LOCAL_PLAYBACK;

    /**
     * One retriever for the player's lifetime: the thread started in init sets its data source,
     * getFrameAt reads from it, and release frees it.
     */
    private final MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
    /**
     * URL passed to the last init, set even when init returns early for lack of a surface; stop
     * clears it and isUrlSelected compares against it.
     */
    private String mCurrentUrl;

    BufferingListener mBufferingListener;

    /**
     * A BehaviorSubject replays the latest list to new subscribers, so init pushes an empty list
     * to drop the previous video's subtitles.
     */
    private BehaviorSubject<List<HlsMasterPlaylist.HlsUrl>> mSubtitlesSubject = BehaviorSubject.create();

    public interface PlaybackStateChangedListener {
        void onPlaybackStateChanged(PlaybackState state);
    }

    public interface BufferingListener {
        void onBufferingStateChanged(boolean isBufferingState);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnErrorListener {
        boolean handleError(Throwable exception);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }


    private PlaybackStateChangedListener mPlaybackStateChangedListener;

    OnPreparedListener mOnPreparedListener;
    OnErrorListener mOnErrorListener;
    OnCompletionListener mOnCompletionListener;
    /**
     * Default size handler forwards to the current surface; the null check matters because stop
     * sets the surface to null.
     */
    OnVideoSizeChangedListener mOnVideoSizeChangedListener = (width, height) -> { if (this.mVideoSurface != null) this.mVideoSurface.setVideoSize(width, height); };
    /**
     * Volatile because it is written in the synchronized init and in clearCurrentSurface but read
     * without a lock by getters and the size handler.
     */
    private volatile VideoSurfaceView mVideoSurface;

    /**
     * Video state which should be played. Will be considered while preparing/preparation completed
     */
    PlaybackState mPlaybackState;


    /**
     * A null savedState means a fresh start: IDLE at position 0. Otherwise the restored position
     * waits in mInitPosition until a start or resume applies it.
     */
    CyteroLocalPlayer(SavedState savedState) {
        mPlaybackState = (savedState == null) ? PlaybackState.IDLE : savedState.playbackState;
        mInitPosition = savedState == null ? 0 : savedState.position;
    }

    @Override
    public boolean isPlaying() {
        // Answers from the stored desired state, not by querying the engine.
        return mPlaybackState.isPlaying();
    }

    public void setPlaybackStateChangedListener(PlaybackStateChangedListener listener) {
        mPlaybackStateChangedListener = listener;
    }

    public void setBufferingListener(BufferingListener bufferingListener) {
        mBufferingListener = bufferingListener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Sends the underlying player's position and duration to analytics, and does nothing when
     * there is no player.
     */
    private void sendStopPlayerEvent() {
        SimpleExoPlayer player = getPlayer();
        if (player != null) {
            AnalyticsHelper.videoPlayingStopped(player.getCurrentPosition(), player.getDuration(), true);
        }
    }

    /**
     * Should be invoked after finishing work with video player
     */
    @SneakyThrows
    public void release() {
        // The stop event is sent before releasePlayer is called.
        sendStopPlayerEvent();
        // Listeners are nulled so no callback reaches the caller after release.
        mOnPreparedListener = null;
        mPlaybackStateChangedListener = null;
        mOnErrorListener = null;
        mOnCompletionListener = null;
        mBufferingListener = null;
        releasePlayer();
        mMediaMetadataRetriever.release();
    }

    public VideoSurfaceView getVideoSurface() {
        return mVideoSurface;
    }

    public void init(Context context, VideoItem videoItem, String url, String urlType) {
        // Reuses the current surface. After stop has cleared it, the overload below logs and
        // returns without initialising.
        init(context, mVideoSurface, videoItem, url, urlType);
    }

    public synchronized void init(Context context, VideoSurfaceView videoSurface, VideoItem videoItem, String url, String urlType) {
        // Runs before the surface check, so subtitles are reset and the URL is recorded even when
        // nothing is initialised.
        mSubtitlesSubject.onNext(new ArrayList<>());
        mCurrentUrl = url;
        if (null == videoSurface) {
            DPLog.wt(LogTags.SURFACE, "Empty surface");
            return;
        }
        DPLog.dt(LogTags.SURFACE, "Init playback with surface [%s]", DPLog.asString(videoSurface));
        mVideoSurface = videoSurface;
        DPLog.dt(TAG, "Init playback: [%s]", url);
        initPlayback(context, videoItem, url, urlType);
        // Stub URLs never get a retriever data source.
        if (!PlaybackManager.Companion.isStubVideo(url)) {
            // setDataSource on a remote URL can block, so it runs on its own thread. A failure is
            // only logged and reported, and getFrameAt then returns null.
            new Thread(() -> {
                try {
                    mMediaMetadataRetriever.setDataSource(url, new HashMap<>());
                } catch (Exception e) {
                    RemoteLog.sendNonFatal(new NonFatalException("Cannot set MediaMetadataRetriever data source for url " + url, e));
                    DPLog.et(TAG, e);
                }
            }).start();
        }
    }

    /**
     * Converts milliseconds to microseconds, e.g. 1500 ms becomes 1,500,000 µs.
     * OPTION_CLOSEST_SYNC returns the nearest sync frame, so the image can differ slightly from
     * the requested time. Any exception is reported and yields null.
     */
    public Bitmap getFrameAt(long positionMs) {
        DPLog.dt(TAG, "Creating frame for position [%s]", positionMs);
        try {
            Bitmap frameAtTime = mMediaMetadataRetriever.getFrameAtTime(positionMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            DPLog.it(TAG, "Frame: [%s]", frameAtTime);
            return frameAtTime;
        } catch (Exception e) {
            DPLog.et(TAG, "Creating frame failed");
            DPLog.et(TAG, e);
            RemoteLog.sendNonFatal(e);
        }
        return null;
    }

    /**
     * Overwrites the stored state with PREPARED, so a later resumeIfNotPaused will resume, then
     * publishes the manifest's subtitle tracks.
     */
    public synchronized void onPrepared() {
        DPLog.it(TAG, "PREPARED init position: [%s], playback state: [%s]", mInitPosition, mPlaybackState);
        setPlaybackState(PlaybackState.PREPARED);
        refreshSubtitles();
    }

    public Observable<List<HlsMasterPlaylist.HlsUrl>> onSubtitlesChanged() {
        return mSubtitlesSubject;
    }

    private void refreshSubtitles() {
        SimpleExoPlayer player = getPlayer();
        // Only an HLS manifest carries a subtitle list. For other sources the subject keeps the
        // empty list pushed by init.
        if (player != null && player.getCurrentManifest() instanceof HlsManifest) {
            HlsManifest manifest = (HlsManifest) getPlayer().getCurrentManifest();
            DPLog.d("Refresh subtitles in progress, currentManifest = " + manifest);
            if (manifest != null) {
                List<HlsMasterPlaylist.HlsUrl> hlsUrlList = manifest.masterPlaylist.subtitles;
                mSubtitlesSubject.onNext(hlsUrlList);
            }
        }
    }

    /**
     * Starts playback in every state except PAUSED. When fromBeginning is false, a live stream
     * jumps to the live edge and anything else seeks to mInitPosition. For example, a restored
     * 42000 seeks to 42000 and is then reset to 0 so no later resume repeats the seek. When
     * fromBeginning is true, mInitPosition is left untouched.
     */
    public void startPlaybackIfNeeded(boolean fromBeginning, boolean isLiveStream) {
        DPLog.dt(TAG, "startPlaybackIfNeeded, state: [%s], from the beginning: [%s]", mPlaybackState, fromBeginning);

        if (mPlaybackState != PlaybackState.PAUSED) {
            // The state becomes PLAYING before the seek and before the engine starts.
            setPlaybackState(PlaybackState.PLAYING);
            if (!fromBeginning) {
                DPLog.it(TAG, "Should start from [%s]", mInitPosition);
                if (isLiveStream) {
                    seekToLiveEdge();
                } else {
                    seekPlaybackTo(mInitPosition);
                }
                mInitPosition = 0;
            }
            startPlayback();
        }
    }

    /**
     * @return current playback state
     */
    @Override
    public synchronized PlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    /**
     * Shares the instance lock with getPlaybackState, init and onPrepared. The listener runs while
     * that lock is held.
     */
    synchronized void setPlaybackState(PlaybackState state) {
        DPLog.vt(TAG, "Setting playback state: [%s] (was %s)", state, mPlaybackState);
        mPlaybackState = state;
        if (mPlaybackStateChangedListener != null) {
            mPlaybackStateChangedListener.onPlaybackStateChanged(state);
        }
    }

    public void seekTo(long position) {
        seekPlaybackTo(position);
    }

    public void stop() {
        // Order: analytics, clear URL, stop engine, detach surface, then IDLE. After this, init
        // without a surface argument returns early until a surface is supplied.
        sendStopPlayerEvent();
        DPLog.dt(TAG, "STOP Media player [%s]", getPlayer());
        mCurrentUrl = null;
        stopPlayback();
        clearCurrentSurface();
        setPlaybackState(PlaybackState.IDLE);
    }

    /**
     * Pauses playback and sets the given state regardless of the current state
     */
    public void forcePause(PlaybackState playbackState) {
        // Unlike pause, there is no already-paused check, so the given state always replaces the
        // current one and the analytics event fires again.
        DPLog.it(TAG, "FORCE PAUSE (%s) Media player [%s]", playbackState, getPlayer());
        pausePlayback();
        setPlaybackState(playbackState);
        AnalyticsHelper.videoPlayingPaused();
    }

    public void pause(PlaybackState pauseState) {
        DPLog.it(TAG, "PAUSE (%s) Media player [%s]", pauseState, getPlayer());
        // When already paused, the engine is not touched, the requested pauseState is ignored and
        // no analytics event is sent.
        if (mPlaybackState.isPaused()) {
            DPLog.it(TAG, "PAUSE Media player has paused already (but playOnReady flag can be an active)");
            return;
        }
        pausePlayback();
        setPlaybackState(pauseState);
        AnalyticsHelper.videoPlayingPaused();
    }

    public void resumeIfNotPaused() {
        DPLog.it(TAG, "resumeIfNotPaused, state [%s]", mPlaybackState);
        // Resumes from PREPARED or from any state whose shouldBePlayed is true. A pending restored
        // position is applied after resuming and then cleared.
        if (mPlaybackState == PlaybackState.PREPARED || mPlaybackState.shouldBePlayed()) {
            resume();
            if (mInitPosition > 0) {
                seekPlaybackTo(mInitPosition);
                mInitPosition = 0;
            }
        }
    }

    /**
     * Checks no state: it starts the engine, marks PLAYING and reports a resume every time it is
     * called.
     */
    public void resume() {
        DPLog.it(TAG, "RESUME Media player [%s]", getPlayer());
        startPlayback();
        setPlaybackState(PlaybackState.PLAYING);
        AnalyticsHelper.videoPlayingResumed();
    }

    private void clearCurrentSurface() {
        if (mVideoSurface != null) {
            DPLog.vt(LogTags.SURFACE, "Clearing current surface");
            // Detaches the engine from the surface before dropping the reference.
            this.setPlaybackSurface(null);
            mVideoSurface = null;
        }
    }

    public boolean isUrlSelected(String url) {
        // Reads the field once into a local because init and stop can change it. A null current
        // URL matches nothing, including a null argument.
        String currentUrl = mCurrentUrl;
        return null != currentUrl && currentUrl.equals(url);
    }

    public SavedState getState() {
        // Snapshot that the constructor accepts to restore state and position.
        return new SavedState(mPlaybackState, getCurrentPosition());
    }


    @Override
    public int getVideoSurfaceHeight() {
        // Only valid while a surface is attached: init sets it and stop clears it.
        return getVideoSurface().getHeight();
    }

    @Override
    public int getVideoSurfaceWidth() {
        return getVideoSurface().getWidth();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Player position management
    ///////////////////////////////////////////////////////////////////////////

    protected abstract void pausePlayback();
    protected abstract void seekPlaybackTo(long position);
    protected abstract void seekToLiveEdge();

    protected abstract void startPlayback();
    protected abstract void stopPlayback();
    protected abstract void releasePlayer();


    /// Quality
    public abstract Integer getSelectedQuality();

    public abstract void selectQuality(Format format, boolean isAuto);

    public abstract List<Format> getQualities();

    public abstract void initRawLoopedPlayback(Context context, int urlRaw, SimpleExoPlayer.VideoListener videoListener);

    public abstract boolean isLastUrlCheckStatusFailed();

    public abstract void getSubtitles();

    protected abstract void initPlayback(Context context, VideoItem videoItem, String url, String urlType);

    public abstract void setPlaybackSurface(SurfaceView surfaceView);

    protected abstract SimpleExoPlayer getPlayer();

    @Override
    public abstract void onIMAAdsLoaded(AdsManager adsManager);

    ///////////////////////////////////////////////////////////////////////////
    // Saving state
    ///////////////////////////////////////////////////////////////////////////

    public static class SavedState implements Parcelable {
        /**
         * Written and read in a fixed order, state then position. Both the Parcel constructor and
         * writeToParcel must keep this order.
         */
        final PlaybackState playbackState;
        final long position;

        private SavedState(Parcel in) {
            // The state travels as a Serializable, so the cast restores the written value.
            playbackState = (PlaybackState) in.readSerializable();
            position = in.readLong();
        }

        SavedState(PlaybackState playbackState, long position) {
            this.playbackState = playbackState;
            this.position = position;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(playbackState);
            dest.writeLong(position);
        }

        @Override
        public int describeContents() {
            // No file descriptors in the parcel.
            return 0;
        }

        /**
         * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
