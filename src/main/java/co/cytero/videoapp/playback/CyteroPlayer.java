/*
 * Base for players the manager drives. Subclasses report liveness, position, duration and state,
 * and setInitPosition only stores the start position in mInitPosition for the subclass to apply.
 */
package co.cytero.videoapp.playback;

import co.cytero.videoapp.util.PlaybackState;

/**
 * A player the playback manager drives, local or remote.
 */
public abstract class CyteroPlayer {

    /**
     * Position to start from once the player is ready, in milliseconds.
     */
    protected long mInitPosition;

    public void setInitPosition(long position) {
        mInitPosition = position;
    }

    public abstract boolean isAlive();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract boolean isPlaying();

    public abstract PlaybackState getPlaybackState();
}
