/*
 * Playback control glue for the leanback transport row over an ExoPlayer adapter. For on-demand
 * video it adds 10 s rewind and fast-forward buttons and handles their clicks itself, passing
 * every other action to the base glue. For live channels it leaves those buttons out, and when the
 * row is bound it swaps the progress bar and time labels for a live label. Each progress update is
 * also forwarded, with the current position, to an optional listener.
 */
package co.cytero.tvapp.ui;

import android.content.Context;
import android.support.v17.leanback.media.PlaybackBaseControlGlue;
import android.support.v17.leanback.media.PlaybackTransportControlGlue;
import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.support.v17.leanback.widget.PlaybackTransportRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;

import co.cytero.videoapp.R;

import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter;

import java.util.concurrent.TimeUnit;

/**
* Subclass of {@link PlaybackTransportControlGlue} using {@link LeanbackPlayerAdapter}. Adds
* rewind and fast forward actions and hides progress views for live channels.
**/

public class VideoPlayerGlue extends PlaybackTransportControlGlue<LeanbackPlayerAdapter> {

    private PlaybackControlsRow.FastForwardAction mFastForwardAction;
    private PlaybackControlsRow.RewindAction mRewindAction;

    /**
     * Seek step of 10000 ms, used by both rewind and fast forward.
     */
    private static final long TEN_SECONDS = TimeUnit.SECONDS.toMillis(10);

    /**
     * Set once in the constructor; it decides both the action list and the row layout.
     */
    private boolean mIsLiveChannel;

    private OnProgressChangedListener mOnProgressChangedListener = null;

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        super.onCreatePrimaryActions(primaryActionsAdapter);
        // Live channels get only the base actions.
        if (!mIsLiveChannel) {
            primaryActionsAdapter.add(mRewindAction);
            primaryActionsAdapter.add(mFastForwardAction);
        }
    }

    public VideoPlayerGlue(Context context, LeanbackPlayerAdapter playerAdapter, boolean isLiveChannel) {
        super(context, playerAdapter);

        mFastForwardAction = new PlaybackControlsRow.FastForwardAction(context);
        mRewindAction = new PlaybackControlsRow.RewindAction(context);
        mIsLiveChannel = isLiveChannel;
    }

    @Override
    public void onActionClicked(Action action) {
        // Only the two seek actions are handled here; play/pause and any other action go to the
        // base glue.
        if (shouldDispatchAction(action)) {
            dispatchAction(action);
            return;
        }

        super.onActionClicked(action);
    }

    private boolean shouldDispatchAction(Action action) {
        return action == mRewindAction
                || action == mFastForwardAction;
    }

    private void dispatchAction(Action action) {
        if (action == mRewindAction) {
            rewind();
        } else if (action == mFastForwardAction) {
            fastForward();
        } else if (action instanceof PlaybackControlsRow.MultiAction) {
            PlaybackControlsRow.MultiAction multiAction = (PlaybackControlsRow.MultiAction) action;
            multiAction.nextIndex();
            notifyActionChanged(multiAction, (ArrayObjectAdapter) getControlsRow().getSecondaryActionsAdapter());
        }

    }

    /**
     * Refreshes just the one adapter slot holding the action. indexOf returns -1 when the action
     * is absent, and then nothing is notified.
     */
    private void notifyActionChanged(PlaybackControlsRow.MultiAction action, ArrayObjectAdapter adapter) {
        if (adapter != null) {
            int index = adapter.indexOf(action);
            if (index >= 0) {
                adapter.notifyArrayItemRangeChanged(index, 1);
            }
        }
    }

    @Override
    protected void onUpdateProgress() {
        super.onUpdateProgress();
        if(mOnProgressChangedListener != null) {
            // The position is in milliseconds and is read after the base class has updated its own
            // views.
            mOnProgressChangedListener.onProgressChanged(getCurrentPosition());
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mOnProgressChangedListener = listener;
    }

    private void rewind() {
        // Clamped at zero. For example, at 4000 ms the target is -6000, so the seek goes to 0.
        long newPosition = getCurrentPosition() - TEN_SECONDS;
        newPosition = (newPosition < 0) ? 0 : newPosition;
        getPlayerAdapter().seekTo(newPosition);
    }

    private void fastForward() {
        // A duration of -1 means it is not known, so no seek is done. Otherwise the target is
        // capped: position 55000 with duration 60000 gives 65000, which is capped to 60000.
        if (getDuration() > -1) {
            long newPosition = getCurrentPosition() + TEN_SECONDS;
            newPosition = (newPosition > getDuration()) ? getDuration() : newPosition;
            getPlayerAdapter().seekTo(newPosition);
        }
    }

    @Override
    protected PlaybackRowPresenter onCreateRowPresenter() {
        AbstractDetailsDescriptionPresenter detailsPresenter =
                new AbstractDetailsDescriptionPresenter() {
                    @Override
                    protected void onBindDescription(ViewHolder vh, Object itemData) {
                        // itemData is the glue itself here, so the title and subtitle shown are
                        // the ones set on the glue.
                        PlaybackBaseControlGlue glue = (PlaybackBaseControlGlue) itemData;

                        vh.getTitle().setText(glue.getTitle());
                        vh.getSubtitle().setText(glue.getSubtitle());
                    }
                };

        PlaybackTransportRowPresenter playbackRowPresenter =
                new PlaybackTransportRowPresenter() {
                    @Override
                    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
                        super.onBindRowViewHolder(vh, item);
                        // The glue is the key listener only while the row is bound and is removed
                        // again on unbind, so it receives remote key events only for a bound row.
                        vh.setOnKeyListener(VideoPlayerGlue.this);
                        if(mIsLiveChannel) {
                            // These views come from the app's R, so the transport row layout in
                            // use must define all five ids.
                            vh.view.findViewById(R.id.playback_progress).setVisibility(View.GONE);
                            vh.view.findViewById(R.id.separate_time).setVisibility(View.GONE);
                            vh.view.findViewById(R.id.current_time).setVisibility(View.GONE);
                            vh.view.findViewById(R.id.total_time).setVisibility(View.GONE);
                            vh.view.findViewById(R.id.live_label).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
                        super.onUnbindRowViewHolder(vh);
                        vh.setOnKeyListener(null);
                    }
                };

        playbackRowPresenter.setDescriptionPresenter(detailsPresenter);
        return playbackRowPresenter;
    }

    /**
     * A concrete class with a no-op method, so callers subclass it and override only
     * onProgressChanged.
     */
    public static class OnProgressChangedListener {
        /**
         * Invoked when the playback progress is updated.
         *
         * @param position current position in milliseconds
         */
        public void onProgressChanged(long position) {
        }
    }
}
