/*
 * Sends player state changes, position discontinuities, player errors and load errors to DPLog
 * under the local playback tag.
 */
package co.cytero.videoapp.playback.local.exoplayer;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.util.LogTags;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

/**
 * Logs player and media source events.
 */
public class EventLogger extends EventListenerAdapter implements ExtractorMediaSource.EventListener, MediaSourceEventListener {

    private static final String TAG = LogTags.LOCAL_PLAYBACK;

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Both values are logged as raw numbers; the state is one of Player's STATE_ constants.
        DPLog.vt(TAG, "State [%s], play when ready [%s]", playbackState, playWhenReady);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // The reason is one of Player's DISCONTINUITY_REASON_ constants, logged as a number.
        DPLog.vt(TAG, "Position discontinuity [%s]", reason);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors go through et with the throwable attached, unlike the state logs.
        DPLog.et(TAG, error, "Player error");
    }

    @Override
    public void onLoadError(IOException error) {
        DPLog.et(TAG, error, "Load error");
    }
}
