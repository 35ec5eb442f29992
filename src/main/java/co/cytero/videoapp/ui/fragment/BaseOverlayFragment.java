/*
 * Shared base for overlay screens: enforces the subclass's orientation mask, toggles an optional
 * landscape-only bar, and reports the shown screen to analytics.
 */
package co.cytero.videoapp.ui.fragment;

import android.content.res.Configuration;
import android.view.View;

import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.analytics.ScreenSelection;
import co.cytero.videoapp.ui.base.BaseFragment;

/**
 * Base for overlay screens. On start and on every configuration change the orientation is checked
 * against getAvailableOrientations (a mask of ORIENTATION_PORTRAIT 1 and ORIENTATION_LANDSCAPE 2),
 * and a host that is an OverlayCallbacks is told when it is not allowed.
 */
public abstract class BaseOverlayFragment extends BaseFragment {

    public interface OverlayCallbacks {
        void onIncompatibleOverlayOrientation();
    }

    /**
     * 3, portrait OR landscape, allows both.
     */
    protected abstract int getAvailableOrientations();

    /**
     * The fake action bar shown in landscape only; null when the screen has none.
     */
    protected View getLandActionBarView() {
        return null;
    }

    protected void updateLandActionBarVisibility(int orientation) {
        View actionBar = getLandActionBarView();
        if (actionBar != null) {
            // Anything but landscape, including undefined, hides the bar and frees its space.
            actionBar.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
        }
    }

    protected void setScreenSelection(ScreenSelection screenSelection) {
        AnalyticsHelper.goingToScreen(screenSelection);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on start too, so a screen returning in a disallowed orientation is reported even
        // without a configuration change.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation(newConfig.orientation);
    }

    private void checkOrientation(int orientation) {
        // For example a mask of 1 with landscape 2 gives 2 & 1 = 0, so the host is told; mask 3
        // never rejects 1 or 2. ORIENTATION_UNDEFINED, 0, always fails the test. A host that is
        // not an OverlayCallbacks hears nothing.
        if ((orientation & getAvailableOrientations()) == 0 && getActivity() instanceof OverlayCallbacks) {
            ((OverlayCallbacks) getActivity()).onIncompatibleOverlayOrientation();
        }
    }
}
