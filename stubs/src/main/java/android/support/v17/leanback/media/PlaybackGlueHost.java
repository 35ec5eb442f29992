// Stand-in for leanback's android.support.v17.leanback.media.PlaybackGlueHost: the fragment side of a
// glue (its row, the host's lifecycle, the video size).
package android.support.v17.leanback.media;

import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.support.v17.leanback.widget.Row;

/**
 * Lacks leanback's setOnKeyInterceptListener and setOnActionClickedListener.
 */
public abstract class PlaybackGlueHost {

    public static class HostCallback {
        public void onHostStart() {
        }

        public void onHostStop() {
        }

        public void onHostDestroy() {
        }
    }

    public static class PlayerCallback {
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        }
    }

    public abstract void setHostCallback(HostCallback callback);

    public abstract void setPlaybackRow(Row row);

    public abstract void setPlaybackRowPresenter(PlaybackRowPresenter presenter);

    public PlayerCallback getPlayerCallback() {
        return null;
    }
}
