/*
 * ListView that treats the row under its centre point as selected. Layout pads top and bottom so
 * the first and last rows can be scrolled to the centre, and getSelectedItemPosition reads the row
 * found there. setScrollListener reports touch scrolls starting and the list coming to rest.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Vertical list of moments whose selected item is the one at its centre line.
 */
public class WheelListView extends ListView {

    public interface ScrollListener {
        void onScrollStarted();
        void onScrollFinished();
    }

    public WheelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        // Replaces any scroll listener set before, as ListView keeps only one.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fling is not reported, so a touch scroll that turns into a fling gives started
                // once, then finished when it stops.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    listener.onScrollStarted();
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    listener.onScrollFinished();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Pads top and bottom by half the list less half a row, so any row can reach the centre line.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View row = getChildAt(0);
        // For example, a list 1000 high with rows 200 high gets padding 400; negative results
        // clamp to 0.
        int padding = row == null ? 0 : Math.max(0, (getHeight() - row.getHeight()) / 2);
        if (padding != getPaddingTop()) {
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
        }
    }

    @Override
    public int getSelectedItemPosition() {
        // Returns -1 (INVALID_POSITION) when no row covers the centre, e.g. an empty list.
        return pointToPosition(getWidth() / 2, getHeight() / 2);
    }

    public void clearPositions() {
        clearChoices();
        setSelection(0);
    }

    public void clearOffset() {
        setSelectionFromTop(0, 0);
    }
}
