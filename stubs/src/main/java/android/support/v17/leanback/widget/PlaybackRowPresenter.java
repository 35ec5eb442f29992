// Stand-in for leanback's android.support.v17.leanback.widget.PlaybackRowPresenter: a row presenter
// whose action clicks go to one listener.
package android.support.v17.leanback.widget;

public abstract class PlaybackRowPresenter extends RowPresenter {
    private OnActionClickedListener mOnActionClickedListener;

    public final void setOnActionClickedListener(OnActionClickedListener listener) {
        mOnActionClickedListener = listener;
    }

    public final OnActionClickedListener getOnActionClickedListener() {
        return mOnActionClickedListener;
    }
}
