// Stand-in for leanback's android.support.v17.leanback.media.PlayerAdapter: the player a control glue
// drives, reporting back through its Callback.
package android.support.v17.leanback.media;

public abstract class PlayerAdapter {

    /**
     * Lacks leanback's onError, onBufferingStateChanged, onBufferedPositionChanged and
     * onMetadataChanged, so no player error or buffering state reaches a glue.
     */
    public static class Callback {
        public void onPlayStateChanged(PlayerAdapter adapter) {
        }

        public void onPreparedStateChanged(PlayerAdapter adapter) {
        }

        public void onPlayCompleted(PlayerAdapter adapter) {
        }

        public void onCurrentPositionChanged(PlayerAdapter adapter) {
        }

        public void onDurationChanged(PlayerAdapter adapter) {
        }

        public void onVideoSizeChanged(PlayerAdapter adapter, int width, int height) {
        }
    }

    private Callback mCallback;

    public final void setCallback(Callback callback) {
        mCallback = callback;
    }

    public final Callback getCallback() {
        return mCallback;
    }

    public abstract void play();

    public abstract void pause();

    public abstract void seekTo(long positionInMs);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract boolean isPlaying();

    public abstract boolean isPrepared();

    public void setProgressUpdatingEnabled(boolean enable) {
    }

    public void onAttachedToHost(PlaybackGlueHost host) {
    }

    public void onDetachedFromHost() {
    }
}
