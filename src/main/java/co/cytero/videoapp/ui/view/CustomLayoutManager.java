/*
 * Gates scrolling of a linear list. While the shown content is a movie or series, both scroll
 * directions report false unless a one-off override is set. The override is dropped again when
 * scrolling goes idle, so set it right before starting the scroll it should let through.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Linear layout manager of the video feed. A movie or series is not scrolled by the user; a
 * scroll the code starts (after setIgnoreScrollRules(true)) always runs, until the list settles.
 */
public class CustomLayoutManager extends LinearLayoutManager {
    private boolean mIgnoreScrollRules;
    private boolean mContentMovieOrSeries;

    public CustomLayoutManager(Context context) {
        super(context);
    }

    public void setIgnoreScrollRules(boolean ignoreScrollRules) {
        mIgnoreScrollRules = ignoreScrollRules;
    }

    public void setContentMovieOrSeries(boolean contentMovieOrSeries) {
        mContentMovieOrSeries = contentMovieOrSeries;
    }

    private boolean isScrollAllowed() {
        // For example, movie content with no override blocks scrolling; any other content, or an
        // override, allows it.
        return mIgnoreScrollRules || !mContentMovieOrSeries;
    }

    @Override
    public boolean canScrollVertically() {
        // The super check keeps the orientation rule, so a vertical list never reports horizontal
        // scrolling whatever the flags say.
        return super.canScrollVertically() && isScrollAllowed();
    }

    @Override
    public boolean canScrollHorizontally() {
        return super.canScrollHorizontally() && isScrollAllowed();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            mIgnoreScrollRules = false;
        }
    }
}
