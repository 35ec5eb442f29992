// Stand-in for leanback's android.support.v17.leanback.widget.PlaybackSeekDataProvider: the seek
// positions of a transport glue (none by default).
package android.support.v17.leanback.widget;

public class PlaybackSeekDataProvider {

    public long[] getSeekPositions() {
        return null;
    }
}
