// Stand-in for Google Cast's com.google.android.gms.cast.MediaStatus: the receiver's player state and
// idle reason.
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    /**
     * Play services also has IDLE_REASON_INTERRUPTED, which this stub leaves out.
     */
    public static final int IDLE_REASON_ERROR = 4;

    private final int mPlayerState;
    private final int mIdleReason;

    public MediaStatus(int playerState, int idleReason) {
        mPlayerState = playerState;
        mIdleReason = idleReason;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }
}
