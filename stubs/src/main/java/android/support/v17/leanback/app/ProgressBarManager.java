// Stand-in for leanback's android.support.v17.leanback.app.ProgressBarManager: a spinner centred on
// the fragment's root view.
package android.support.v17.leanback.app;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class ProgressBarManager {
    private ViewGroup mRootView;
    private ProgressBar mProgressBar;
    private boolean mShowing;

    public void setRootView(ViewGroup rootView) {
        mRootView = rootView;
        mProgressBar = null;
        if (mShowing) show();
    }

    /**
     * The spinner shows at once in this stub; leanback's manager waits an initial delay first, so
     * a quick hide there never shows it.
     */
    public void show() {
        mShowing = true;
        if (mRootView == null) return;
        if (mProgressBar == null) {
            mProgressBar = new ProgressBar(mRootView.getContext());
            mRootView.addView(mProgressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mShowing = false;
        if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
    }
}
