// Stand-in for leanback's android.support.v17.leanback.widget.PlaybackTransportRowPresenter: shows a
// PlaybackControlsRow (the description of its item, a button per primary action, the progress and the
// times) in the layout lb_playback_transport_controls_row, looked up by name like the library's own
// resources: its views description_dock, controls_dock, playback_progress, current_time and total_time.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PlaybackTransportRowPresenter extends PlaybackRowPresenter {

    public static class ViewHolder extends RowPresenter.ViewHolder {
        final ViewGroup mDescriptionDock;
        final ViewGroup mControlsDock;
        final ProgressBar mProgress;
        final TextView mCurrentTime;
        final TextView mTotalTime;
        Presenter.ViewHolder mDescriptionViewHolder;
        PlaybackControlsRow mRow;
        ObjectAdapter.DataObserver mActionsObserver;

        ViewHolder(View view) {
            super(view);
            mDescriptionDock = find(view, "description_dock");
            mControlsDock = find(view, "controls_dock");
            mProgress = find(view, "playback_progress");
            mCurrentTime = find(view, "current_time");
            mTotalTime = find(view, "total_time");
            // A plain ProgressBar counted in thousandths stands in for the seek bar leanback's row
            // shows, so the user cannot scrub here.
            mProgress.setMax(1000);
        }

        @SuppressWarnings("unchecked")
        private static <V extends View> V find(View root, String name) {
            Context context = root.getContext();
            return (V) root.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
        }
    }

    private Presenter mDescriptionPresenter;

    public void setDescriptionPresenter(Presenter descriptionPresenter) {
        mDescriptionPresenter = descriptionPresenter;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        int layout = context.getResources().getIdentifier("lb_playback_transport_controls_row", "layout", context.getPackageName());
        ViewHolder vh = new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
        if (mDescriptionPresenter != null) {
            vh.mDescriptionViewHolder = mDescriptionPresenter.onCreateViewHolder(vh.mDescriptionDock);
            vh.mDescriptionDock.addView(vh.mDescriptionViewHolder.view);
        }
        return vh;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder rowViewHolder, Object item) {
        super.onBindRowViewHolder(rowViewHolder, item);
        final ViewHolder vh = (ViewHolder) rowViewHolder;
        vh.mRow = (PlaybackControlsRow) item;
        if (vh.mDescriptionViewHolder != null) {
            mDescriptionPresenter.onBindViewHolder(vh.mDescriptionViewHolder, vh.mRow.getItem());
        }
        vh.mActionsObserver = new ObjectAdapter.DataObserver() {
            @Override
            public void onChanged() {
                bindActions(vh);
            }
        };
        vh.mRow.getPrimaryActionsAdapter().registerObserver(vh.mActionsObserver);
        bindActions(vh);
        vh.mRow.setOnPlaybackProgressChangedListener(new PlaybackControlsRow.OnPlaybackProgressCallback() {
            @Override
            public void onCurrentPositionChanged(PlaybackControlsRow row, long currentTimeMs) {
                showProgress(vh);
            }

            @Override
            public void onDurationChanged(PlaybackControlsRow row, long totalTime) {
                showProgress(vh);
            }
        });
        showProgress(vh);
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder rowViewHolder) {
        ViewHolder vh = (ViewHolder) rowViewHolder;
        vh.mRow.setOnPlaybackProgressChangedListener(null);
        vh.mRow.getPrimaryActionsAdapter().unregisterObserver(vh.mActionsObserver);
        if (vh.mDescriptionViewHolder != null) mDescriptionPresenter.onUnbindViewHolder(vh.mDescriptionViewHolder);
        vh.mRow = null;
        super.onUnbindRowViewHolder(rowViewHolder);
    }

    /** A button per action; when only labels changed, the buttons (and the focus) are kept. */
    private void bindActions(ViewHolder vh) {
        final ObjectAdapter actions = vh.mRow.getPrimaryActionsAdapter();
        // Only primary actions get buttons, plain text Buttons showing label1, whereas leanback's
        // row also shows the secondary actions and draws each action's icon.
        if (vh.mControlsDock.getChildCount() != actions.size()) {
            vh.mControlsDock.removeAllViews();
            for (int i = 0; i < actions.size(); i++) {
                final int index = i;
                Button button = new Button(vh.view.getContext());
                button.setOnClickListener(v -> {
                    OnActionClickedListener listener = getOnActionClickedListener();
                    if (listener != null) listener.onActionClicked((Action) actions.get(index));
                });
                vh.mControlsDock.addView(button);
            }
        }
        for (int i = 0; i < actions.size(); i++) {
            ((Button) vh.mControlsDock.getChildAt(i)).setText(((Action) actions.get(i)).getLabel1());
        }
    }

    private static void showProgress(ViewHolder vh) {
        long position = Math.max(0, vh.mRow.getCurrentPosition());
        long duration = vh.mRow.getDuration();
        vh.mProgress.setProgress(duration > 0 ? (int) (Math.min(position, duration) * 1000 / duration) : 0);
        vh.mCurrentTime.setText(DateUtils.formatElapsedTime(position / 1000));
        vh.mTotalTime.setText(duration > 0 ? DateUtils.formatElapsedTime(duration / 1000) : "");
    }
}
