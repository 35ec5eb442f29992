/*
 * Keeps an activity's content view as tall as the window's visible frame. On each global layout it
 * reads the frame and, when the height changed, sets that height on the child's layout params.
 * setEnabled(false) freezes the last height applied.
 */
package co.cytero.videoapp.ui.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen activities don't resize for the soft keyboard (platform issue 5497): this fits the
 * content view's height to the visible frame on every layout.
 */
public class AndroidBug5497Workaround {
    private final View mChild;
    private final FrameLayout.LayoutParams mParams;
    private int mUsableHeightPrevious;
    private boolean mEnabled = true;

    public static AndroidBug5497Workaround assistActivity(Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Uses the content view's first child, so this must run after setContentView.
        mChild = content.getChildAt(0);
        mParams = (FrameLayout.LayoutParams) mChild.getLayoutParams();
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    private void resizeChild() {
        Rect r = new Rect();
        mChild.getWindowVisibleDisplayFrame(r);
        // For example, a frame from top 63 to bottom 1200 gives 1137; that is applied once, then
        // skipped until the height changes.
        int usableHeight = r.bottom - r.top;
        if (mEnabled && usableHeight != mUsableHeightPrevious && usableHeight > 0) {
            mParams.height = usableHeight;
            mChild.requestLayout();
            mUsableHeightPrevious = usableHeight;
        }
    }
}
