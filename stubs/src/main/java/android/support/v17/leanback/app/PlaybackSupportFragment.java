// Stand-in for leanback's android.support.v17.leanback.app.PlaybackSupportFragment: a black screen
// with the glue's row as a controls overlay at the bottom (a tap shows or hides it), a progress
// spinner, and the host lifecycle passed to the glue.
package android.support.v17.leanback.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v17.leanback.media.PlaybackGlueHost;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PlaybackSupportFragment extends Fragment {
    public static final int BG_NONE = 0;
    public static final int BG_DARK = 1;
    public static final int BG_LIGHT = 2;

    private final ProgressBarManager mProgressBarManager = new ProgressBarManager();
    private int mBackgroundType = BG_DARK;
    private PlaybackGlueHost.HostCallback mHostCallback;
    private Row mRow;
    private PlaybackRowPresenter mRowPresenter;
    private PlaybackRowPresenter mBoundPresenter;
    private Presenter.ViewHolder mRowViewHolder;
    private FrameLayout mControls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        root.setOnClickListener(v -> {
            if (mControls.getVisibility() == View.VISIBLE) hideControlsOverlay(true);
            else showControlsOverlay(true);
        });
        mControls = new FrameLayout(inflater.getContext());
        root.addView(mControls, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mProgressBarManager.setRootView(root);
        setBackgroundType(mBackgroundType);
        bindRow();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only start, stop and destroy reach the host callback here; leanback also passes the
        // fragment's resume and pause through onHostResume and onHostPause.
        if (mHostCallback != null) mHostCallback.onHostStart();
    }

    @Override
    public void onStop() {
        if (mHostCallback != null) mHostCallback.onHostStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        unbindRow();
        mControls = null;
        mProgressBarManager.setRootView(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mHostCallback != null) mHostCallback.onHostDestroy();
        super.onDestroy();
    }

    /** The shade behind the controls: dark, light or none. */
    public void setBackgroundType(int type) {
        mBackgroundType = type;
        if (mControls != null) {
            mControls.setBackgroundColor(type == BG_DARK ? 0xcc000000 : type == BG_LIGHT ? 0x66000000 : Color.TRANSPARENT);
        }
    }

    /**
     * runAnimation is ignored in this stub and the overlay appears at once, unlike leanback, which
     * fades the controls in when asked to animate.
     */
    public void showControlsOverlay(boolean runAnimation) {
        if (mControls != null) mControls.setVisibility(View.VISIBLE);
    }

    /**
     * runAnimation is ignored here too: the overlay goes at once instead of fading out as in
     * leanback.
     */
    public void hideControlsOverlay(boolean runAnimation) {
        if (mControls != null) mControls.setVisibility(View.GONE);
    }

    public final ProgressBarManager getProgressBarManager() {
        return mProgressBarManager;
    }

    public void setHostCallback(PlaybackGlueHost.HostCallback hostCallback) {
        mHostCallback = hostCallback;
    }

    public void setPlaybackRow(Row row) {
        mRow = row;
        bindRow();
    }

    public void setPlaybackRowPresenter(PlaybackRowPresenter presenter) {
        mRowPresenter = presenter;
        bindRow();
    }

    private void bindRow() {
        unbindRow();
        if (mControls == null || mRow == null || mRowPresenter == null) return;
        mBoundPresenter = mRowPresenter;
        mRowViewHolder = mBoundPresenter.onCreateViewHolder(mControls);
        mControls.addView(mRowViewHolder.view);
        mBoundPresenter.onBindViewHolder(mRowViewHolder, mRow);
    }

    private void unbindRow() {
        if (mRowViewHolder == null) return;
        mBoundPresenter.onUnbindViewHolder(mRowViewHolder);
        mControls.removeView(mRowViewHolder.view);
        mRowViewHolder = null;
    }
}
