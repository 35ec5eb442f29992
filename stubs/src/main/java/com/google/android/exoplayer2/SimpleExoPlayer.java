// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer: a plain player without
// decoding or pixels. prepare loads the media source on a loader thread, then goes BUFFERING -> READY;
// while playWhenReady the position advances with the main looper's clock, and ENDED comes at the
// duration (or it starts over with REPEAT_MODE_ALL). The track selector's max bitrate picks the HLS
// level (reported as the video size); the subtitles rendition of the preferred text language gives
// the text output its WebVTT cues.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private static final String TAG = "SimpleExoPlayer";

    /**
     * Callbacks and ticks always run on the main looper in this stub, whereas ExoPlayer uses the
     * looper of the thread that created the player.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> mVideoListeners = new CopyOnWriteArrayList<>();
    private final DefaultTrackSelector mTrackSelector;
    private final Runnable mTick = this::tick;

    private TextOutput mTextOutput;
    private MediaSource mSource;
    private Object mManifest;
    private long mDurationMs = C.TIME_UNSET;
    /** Bumped by prepare/stop/release so late loader results are dropped. */
    private int mGeneration;
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private int mRepeatMode = REPEAT_MODE_OFF;
    /** The position at uptime mPositionTime; it advances from there while playing. */
    private long mPositionMs;
    private long mPositionTime;

    private List<HlsMasterPlaylist.HlsUrl> mLevels;
    private List<HlsMasterPlaylist.HlsUrl> mSubtitleRenditions;
    private Format mVideoFormat;
    private HlsMasterPlaylist.HlsUrl mSubtitles;
    private List<TimedCue> mCues = Collections.emptyList();
    private List<Cue> mActiveCues = Collections.emptyList();

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        mTrackSelector = trackSelector;
        trackSelector.init(this::selectTracks);
    }

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        mListeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        mVideoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        mVideoListeners.remove(listener);
    }

    public void setTextOutput(TextOutput output) {
        mTextOutput = output;
    }

    /** Nothing is drawn on the surface. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    public void prepare(MediaSource source) {
        final int generation = reset();
        mSource = source;
        mPositionMs = 0;
        setState(STATE_BUFFERING);
        for (EventListener listener : mListeners) listener.onLoadingChanged(true);
        new Thread(() -> {
            IOException error = null;
            try {
                source.load();
            } catch (Exception e) {
                error = e instanceof IOException ? (IOException) e : new IOException(e);
            }
            final IOException loadError = error;
            mHandler.post(() -> {
                if (generation == mGeneration) onLoaded(loadError);
            });
        }, TAG + "-loader").start();
    }

    private void onLoaded(IOException error) {
        for (EventListener listener : mListeners) listener.onLoadingChanged(false);
        if (error != null) {
            Log.w(TAG, "Load failed", error);
            setState(STATE_IDLE);
            ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
            for (EventListener listener : mListeners) listener.onPlayerError(exception);
            return;
        }
        mManifest = mSource.manifest;
        mDurationMs = mSource.durationMs;
        HlsMasterPlaylist master = mManifest instanceof HlsManifest ? ((HlsManifest) mManifest).masterPlaylist : null;
        mLevels = master != null ? master.variants : Collections.emptyList();
        mSubtitleRenditions = master != null ? master.subtitles : Collections.emptyList();
        List<Format> levels = new ArrayList<>();
        for (HlsMasterPlaylist.HlsUrl level : mLevels) levels.add(level.format);
        TrackGroup[] text = new TrackGroup[mSubtitleRenditions.size()];
        for (int i = 0; i < text.length; i++) text[i] = new TrackGroup(mSubtitleRenditions.get(i).format);
        mTrackSelector.setTrackGroups(levels.isEmpty() ? new TrackGroupArray()
                : new TrackGroupArray(new TrackGroup(levels.toArray(new Format[0]))), new TrackGroupArray(text));
        for (EventListener listener : mListeners) {
            // Listeners get an empty Timeline here, whereas ExoPlayer's timeline describes the
            // windows and periods of the media.
            listener.onTimelineChanged(new Timeline(), mManifest, TIMELINE_CHANGE_REASON_PREPARED);
        }
        selectTracks();
        setState(STATE_READY);
        // This is reported as soon as the media is loaded, with no surface or frame, whereas
        // ExoPlayer reports it once a frame reaches the surface.
        for (VideoListener listener : mVideoListeners) listener.onRenderedFirstFrame();
    }

    /** Picks the highest level within the max video bitrate (else the lowest) and the subtitles. */
    private void selectTracks() {
        if (mLevels == null) return;
        DefaultTrackSelector.Parameters parameters = mTrackSelector.getParameters();
        Format best = null;
        Format lowest = null;
        for (HlsMasterPlaylist.HlsUrl level : mLevels) {
            Format format = level.format;
            if (format.bitrate <= parameters.maxVideoBitrate && (best == null || format.bitrate > best.bitrate)) {
                best = format;
            }
            if (lowest == null || format.bitrate < lowest.bitrate) lowest = format;
        }
        Format video = best != null ? best : lowest;
        if (video != null && video != mVideoFormat && video.width > 0 && video.height > 0) {
            for (VideoListener listener : mVideoListeners) {
                // Rotation is always 0 and the pixel ratio always 1 here, whereas ExoPlayer passes
                // the values of the decoded video format.
                listener.onVideoSizeChanged(video.width, video.height, 0, 1f);
            }
        }
        mVideoFormat = video;

        HlsMasterPlaylist.HlsUrl subtitles = null;
        String language = parameters.preferredTextLanguage;
        for (HlsMasterPlaylist.HlsUrl rendition : mSubtitleRenditions) {
            if (subtitles == null && language != null && rendition.format.language != null
                    && rendition.format.language.startsWith(language)) {
                subtitles = rendition;
            }
        }
        if (subtitles != mSubtitles) {
            mSubtitles = subtitles;
            mCues = Collections.emptyList();
            updateCues();
            if (subtitles != null) loadCues(subtitles);
        }
        List<TrackGroup> selected = new ArrayList<>();
        if (video != null) selected.add(new TrackGroup(video));
        if (subtitles != null) selected.add(new TrackGroup(subtitles.format));
        TrackGroupArray trackGroups = new TrackGroupArray(selected.toArray(new TrackGroup[0]));
        // Listeners get an empty TrackSelectionArray, and trackGroups holds only the chosen level
        // and subtitles. ExoPlayer passes all available groups together with the selection for
        // each renderer.
        for (EventListener listener : mListeners) listener.onTracksChanged(trackGroups, new TrackSelectionArray());
    }

    private void loadCues(final HlsMasterPlaylist.HlsUrl subtitles) {
        final MediaSource source = mSource;
        final int generation = mGeneration;
        new Thread(() -> {
            List<TimedCue> cues = new ArrayList<>();
            try {
                String text = source.readText(subtitles.url);
                if (text.startsWith("#EXTM3U")) {
                    StringBuilder segments = new StringBuilder();
                    for (String line : text.split("\r?\n")) {
                        if (!line.trim().isEmpty() && !line.startsWith("#")) {
                            segments.append(source.readText(MediaSource.resolve(subtitles.url, line.trim()))).append('\n');
                        }
                    }
                    text = segments.toString();
                }
                String[] lines = text.split("\r?\n");
                for (int i = 0; i < lines.length; i++) {
                    int arrow = lines[i].indexOf("-->");
                    if (arrow < 0) continue;
                    long start = vttTime(lines[i].substring(0, arrow));
                    long end = vttTime(lines[i].substring(arrow + 3).trim().split("\\s+")[0]);
                    StringBuilder cue = new StringBuilder();
                    while (++i < lines.length && !lines[i].trim().isEmpty()) {
                        cue.append(cue.length() > 0 ? "\n" : "").append(lines[i]);
                    }
                    // Cue settings after the end time are dropped and the text lines are kept raw,
                    // tags included, whereas ExoPlayer's WebVTT parser applies the settings and
                    // turns tags into styled text.
                    cues.add(new TimedCue(start, end, new Cue(cue.toString())));
                }
            } catch (Exception e) {
                Log.w(TAG, "Subtitles failed to load", e);
            }
            mHandler.post(() -> {
                if (generation == mGeneration && subtitles == mSubtitles) {
                    mCues = cues;
                    updateCues();
                    schedule();
                }
            });
        }, TAG + "-subtitles").start();
    }

    private static long vttTime(String time) {
        double seconds = 0;
        for (String part : time.trim().split(":")) seconds = seconds * 60 + Double.parseDouble(part);
        return Math.round(seconds * 1000);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == mPlayWhenReady) return;
        fold();
        mPlayWhenReady = playWhenReady;
        for (EventListener listener : mListeners) listener.onPlayerStateChanged(mPlayWhenReady, mState);
        schedule();
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public int getPlaybackState() {
        return mState;
    }

    public void setRepeatMode(int repeatMode) {
        if (repeatMode == mRepeatMode) return;
        mRepeatMode = repeatMode;
        for (EventListener listener : mListeners) listener.onRepeatModeChanged(repeatMode);
    }

    public void seekTo(long positionMs) {
        long duration = getDuration();
        mPositionMs = Math.max(0, duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        mPositionTime = SystemClock.uptimeMillis();
        for (EventListener listener : mListeners) listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        // A seek moves straight to READY and reports onSeekProcessed at once here, whereas
        // ExoPlayer handles seeks on its playback thread and may pass through BUFFERING first.
        if (mState == STATE_ENDED) setState(STATE_READY);
        for (EventListener listener : mListeners) listener.onSeekProcessed();
        updateCues();
        schedule();
    }

    public void seekToDefaultPosition() {
        seekTo(0);
    }

    public void stop() {
        reset();
        setState(STATE_IDLE);
    }

    public void release() {
        reset();
        mState = STATE_IDLE;
        mListeners.clear();
        mVideoListeners.clear();
        mTextOutput = null;
    }

    public long getCurrentPosition() {
        long position = mPositionMs + (isPlaying() ? SystemClock.uptimeMillis() - mPositionTime : 0);
        long duration = getDuration();
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    public long getBufferedPosition() {
        // Everything counts as buffered once the player is READY with a known duration, whereas
        // ExoPlayer reports how far the media has really been loaded.
        return mState == STATE_READY && getDuration() != C.TIME_UNSET ? getDuration() : getCurrentPosition();
    }

    public long getDuration() {
        return mDurationMs;
    }

    public Object getCurrentManifest() {
        return mManifest;
    }

    private int reset() {
        mHandler.removeCallbacksAndMessages(null);
        mManifest = null;
        mDurationMs = C.TIME_UNSET;
        mLevels = null;
        mVideoFormat = null;
        mSubtitles = null;
        mCues = Collections.emptyList();
        updateCues();
        return ++mGeneration;
    }

    private boolean isPlaying() {
        return mPlayWhenReady && mState == STATE_READY;
    }

    private void fold() {
        mPositionMs = getCurrentPosition();
        mPositionTime = SystemClock.uptimeMillis();
    }

    private void setState(int state) {
        if (state == mState) return;
        fold();
        mState = state;
        for (EventListener listener : mListeners) listener.onPlayerStateChanged(mPlayWhenReady, state);
        schedule();
    }

    /** Wakes up at the next cue boundary or at the end, while playing. */
    private void schedule() {
        mHandler.removeCallbacks(mTick);
        if (!isPlaying()) return;
        long position = getCurrentPosition();
        long next = getDuration() == C.TIME_UNSET ? Long.MAX_VALUE : getDuration();
        for (TimedCue cue : mCues) {
            if (cue.start > position) next = Math.min(next, cue.start);
            if (cue.end > position) next = Math.min(next, cue.end);
        }
        if (next != Long.MAX_VALUE) mHandler.postDelayed(mTick, next - position);
    }

    private void tick() {
        long duration = getDuration();
        if (duration != C.TIME_UNSET && getCurrentPosition() >= duration) {
            if (mRepeatMode == REPEAT_MODE_OFF || duration <= 0) {
                updateCues();
                setState(STATE_ENDED);
                return;
            }
            mPositionMs = 0;
            mPositionTime = SystemClock.uptimeMillis();
            for (EventListener listener : mListeners) {
                listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
        }
        updateCues();
        schedule();
    }

    private void updateCues() {
        long position = getCurrentPosition();
        List<Cue> active = new ArrayList<>();
        for (TimedCue cue : mCues) {
            if (cue.start <= position && position < cue.end) active.add(cue.cue);
        }
        if (!active.equals(mActiveCues)) {
            mActiveCues = active;
            if (mTextOutput != null) mTextOutput.onCues(active);
        }
    }

    private static final class TimedCue {
        final long start;
        final long end;
        final Cue cue;

        TimedCue(long start, long end, Cue cue) {
            this.start = start;
            this.end = end;
            this.cue = cue;
        }
    }
}
