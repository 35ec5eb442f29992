/*
 * Player lifecycle states with grouping predicates and Parcelable support. A state is written to a
 * parcel as its ordinal and read back by indexing values(). Reordering or inserting constants
 * therefore changes how previously parcelled values decode.
 */
package co.cytero.videoapp.util;

import android.os.Parcel;
import android.os.Parcelable;

public enum PlaybackState implements Parcelable {
    IDLE, INACTIVE, PREPARING, PREPARED, PLAYING, PAUSED, AUTO_PAUSED;

    public static final Creator<PlaybackState> CREATOR = new Creator<PlaybackState>() {
        @Override
        public PlaybackState createFromParcel(Parcel in) {
            return PlaybackState.values()[in.readInt()];
        }

        @Override
        public PlaybackState[] newArray(int size) {
            return new PlaybackState[size];
        }
    };

    public boolean isPaused() {
        return isOneOf(PAUSED, AUTO_PAUSED);
    }

    /**
     * AUTO_PAUSED counts as "should play" because playback is expected to resume. A user PAUSED
     * does not count.
     */
    public boolean shouldBePlayed() {
        return isOneOf(PLAYING, AUTO_PAUSED);
    }

    public boolean readyToPlay() {
        return isOneOf(PLAYING, PAUSED, PREPARED);
    }

    public boolean isPlaying() {
        return this == PLAYING;
    }

    /**
     * PREPARED counts both as not started and as ready to play.
     */
    public boolean isNotStarted() {
        return isOneOf(IDLE, PREPARING, PREPARED);
    }

    public boolean isOneOf(PlaybackState... possibleStates) {
        for (PlaybackState possibleState : possibleStates) {
            if (this == possibleState) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
