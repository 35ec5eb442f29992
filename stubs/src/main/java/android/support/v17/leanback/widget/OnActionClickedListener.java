// Stand-in for leanback's android.support.v17.leanback.widget.OnActionClickedListener.
package android.support.v17.leanback.widget;

public interface OnActionClickedListener {
    void onActionClicked(Action action);
}
