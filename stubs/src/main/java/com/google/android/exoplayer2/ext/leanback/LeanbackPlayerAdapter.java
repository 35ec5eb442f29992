// Stand-in for ExoPlayer's leanback extension, com.google.android.exoplayer2.ext.leanback
// .LeanbackPlayerAdapter: a leanback PlayerAdapter over the stand-in SimpleExoPlayer. While attached
// it passes the player's state, duration and video size to the glue, and its position every
// updatePeriodMs while progress updating is on.
package com.google.android.exoplayer2.ext.leanback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v17.leanback.media.PlaybackGlueHost;
import android.support.v17.leanback.media.PlayerAdapter;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

public final class LeanbackPlayerAdapter extends PlayerAdapter {
    private final SimpleExoPlayer mPlayer;
    private final int mUpdatePeriodMs;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            getCallback().onCurrentPositionChanged(LeanbackPlayerAdapter.this);
            mHandler.postDelayed(this, mUpdatePeriodMs);
        }
    };
    /**
     * Player errors are not passed on, so no onError reaches the glue, unlike the extension's
     * adapter, which reports them.
     */
    private final Player.EventListener mListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            notifyStateChanged();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            getCallback().onDurationChanged(LeanbackPlayerAdapter.this);
            getCallback().onCurrentPositionChanged(LeanbackPlayerAdapter.this);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            getCallback().onCurrentPositionChanged(LeanbackPlayerAdapter.this);
        }
    };
    private final SimpleExoPlayer.VideoListener mVideoListener = new SimpleExoPlayer.VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            getCallback().onVideoSizeChanged(LeanbackPlayerAdapter.this, width, height);
        }

        @Override
        public void onRenderedFirstFrame() {
        }
    };
    private boolean mPrepared;
    private int mLastState = Player.STATE_IDLE;

    public LeanbackPlayerAdapter(Context context, SimpleExoPlayer player, int updatePeriodMs) {
        mPlayer = player;
        mUpdatePeriodMs = updatePeriodMs;
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        // No surface is wired up through a SurfaceHolderGlueHost here, whereas the extension's
        // adapter hands the host's surface to the player.
        mPlayer.addListener(mListener);
        mPlayer.addVideoListener(mVideoListener);
        notifyStateChanged();
    }

    @Override
    public void onDetachedFromHost() {
        mPlayer.removeListener(mListener);
        mPlayer.removeVideoListener(mVideoListener);
        mHandler.removeCallbacks(mUpdateProgress);
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        mHandler.removeCallbacks(mUpdateProgress);
        if (enabled) mHandler.post(mUpdateProgress);
    }

    @Override
    public void play() {
        if (mPlayer.getPlaybackState() == Player.STATE_ENDED) mPlayer.seekTo(0);
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(long positionInMs) {
        mPlayer.seekTo(positionInMs);
    }

    /** -1 until prepared or while the duration is unknown. */
    @Override
    public long getDuration() {
        long duration = mPlayer.getDuration();
        return mPrepared && duration != C.TIME_UNSET ? duration : -1;
    }

    @Override
    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : -1;
    }

    @Override
    public boolean isPlaying() {
        int state = mPlayer.getPlaybackState();
        return state != Player.STATE_IDLE && state != Player.STATE_ENDED && mPlayer.getPlayWhenReady();
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    /** Prepared while the media is loaded (READY or ENDED); ENDED reports the completion once. */
    private void notifyStateChanged() {
        int state = mPlayer.getPlaybackState();
        boolean prepared = state == Player.STATE_READY || state == Player.STATE_ENDED;
        if (prepared != mPrepared) {
            mPrepared = prepared;
            getCallback().onPreparedStateChanged(this);
        }
        getCallback().onPlayStateChanged(this);
        if (state == Player.STATE_ENDED && mLastState != Player.STATE_ENDED) getCallback().onPlayCompleted(this);
        mLastState = state;
    }
}
