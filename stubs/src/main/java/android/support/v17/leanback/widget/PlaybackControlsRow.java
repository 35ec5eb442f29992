// Stand-in for leanback's android.support.v17.leanback.widget.PlaybackControlsRow: the glue's row with
// its actions, position and duration, and the transport actions.
package android.support.v17.leanback.widget;

import android.content.Context;

public class PlaybackControlsRow extends Row {

    public static class OnPlaybackProgressCallback {
        public void onCurrentPositionChanged(PlaybackControlsRow row, long currentTimeMs) {
        }

        public void onDurationChanged(PlaybackControlsRow row, long totalTime) {
        }
    }

    public static class MultiAction extends Action {
        private CharSequence[] mLabels;
        private int mIndex;

        public MultiAction(int id) {
            super(id);
        }

        public void setLabels(CharSequence[] labels) {
            mLabels = labels;
            setIndex(0);
        }

        public int getIndex() {
            return mIndex;
        }

        public void setIndex(int index) {
            mIndex = index;
            setLabel1(mLabels[index]);
        }

        public void nextIndex() {
            setIndex((mIndex + 1) % mLabels.length);
        }
    }

    public static class PlayPauseAction extends MultiAction {
        public static final int INDEX_PLAY = 0;
        public static final int INDEX_PAUSE = 1;

        public PlayPauseAction(Context context) {
            // The context is ignored and the action gets fixed English labels and no icons, unlike
            // leanback, which loads both from the context's resources.
            super(1);
            setLabels(new CharSequence[]{"Play", "Pause"});
        }
    }

    /**
     * A plain one-label action here; in leanback RewindAction is a MultiAction that steps through
     * rewind speeds.
     */
    public static class RewindAction extends Action {
        public RewindAction(Context context) {
            super(2, "Rewind");
        }
    }

    /**
     * Likewise a plain action, not leanback's multi-speed MultiAction.
     */
    public static class FastForwardAction extends Action {
        public FastForwardAction(Context context) {
            super(3, "Fast forward");
        }
    }

    private final Object mItem;
    private ObjectAdapter mPrimaryActionsAdapter;
    private ObjectAdapter mSecondaryActionsAdapter;
    private long mCurrentPosition = -1;
    private long mDuration = -1;
    private OnPlaybackProgressCallback mListener;

    public PlaybackControlsRow(Object item) {
        mItem = item;
    }

    public final Object getItem() {
        return mItem;
    }

    public final ObjectAdapter getPrimaryActionsAdapter() {
        return mPrimaryActionsAdapter;
    }

    public final void setPrimaryActionsAdapter(ObjectAdapter adapter) {
        mPrimaryActionsAdapter = adapter;
    }

    public final ObjectAdapter getSecondaryActionsAdapter() {
        return mSecondaryActionsAdapter;
    }

    public final void setSecondaryActionsAdapter(ObjectAdapter adapter) {
        mSecondaryActionsAdapter = adapter;
    }

    public long getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(long ms) {
        mCurrentPosition = ms;
        if (mListener != null) mListener.onCurrentPositionChanged(this, ms);
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long ms) {
        mDuration = ms;
        if (mListener != null) mListener.onDurationChanged(this, ms);
    }

    public final void setOnPlaybackProgressChangedListener(OnPlaybackProgressCallback listener) {
        mListener = listener;
    }
}
