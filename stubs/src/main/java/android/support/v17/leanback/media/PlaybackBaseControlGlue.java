// Stand-in for leanback's android.support.v17.leanback.media.PlaybackBaseControlGlue: drives its
// PlayerAdapter and keeps the controls row (title, subtitle, actions, position, duration) in step
// with it.
package android.support.v17.leanback.media;

import android.content.Context;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.view.View;

public abstract class PlaybackBaseControlGlue<T extends PlayerAdapter> extends PlaybackGlue
        implements OnActionClickedListener, View.OnKeyListener {

    private final T mPlayerAdapter;
    private PlaybackControlsRow mControlsRow;
    private PlaybackRowPresenter mRowPresenter;
    private PlaybackControlsRow.PlayPauseAction mPlayPauseAction;
    private CharSequence mTitle;
    private CharSequence mSubtitle;

    public PlaybackBaseControlGlue(Context context, T impl) {
        super(context);
        mPlayerAdapter = impl;
        impl.setCallback(new PlayerAdapter.Callback() {
            @Override
            public void onPlayStateChanged(PlayerAdapter adapter) {
                updatePlayState();
            }

            @Override
            public void onPreparedStateChanged(PlayerAdapter adapter) {
                onUpdateDuration();
                for (PlayerCallback callback : getPlayerCallbacks()) callback.onPreparedStateChanged(PlaybackBaseControlGlue.this);
            }

            @Override
            public void onPlayCompleted(PlayerAdapter adapter) {
                for (PlayerCallback callback : getPlayerCallbacks()) callback.onPlayCompleted(PlaybackBaseControlGlue.this);
            }

            @Override
            public void onCurrentPositionChanged(PlayerAdapter adapter) {
                onUpdateProgress();
            }

            @Override
            public void onDurationChanged(PlayerAdapter adapter) {
                onUpdateDuration();
            }

            @Override
            public void onVideoSizeChanged(PlayerAdapter adapter, int width, int height) {
                PlaybackGlueHost host = getHost();
                if (host != null && host.getPlayerCallback() != null) {
                    host.getPlayerCallback().onVideoSizeChanged(width, height);
                }
            }
        });
    }

    public final T getPlayerAdapter() {
        return mPlayerAdapter;
    }

    /** The row and its presenter are made on the first attach, after the subclass is constructed. */
    @Override
    protected void onAttachedToHost(PlaybackGlueHost host) {
        super.onAttachedToHost(host);
        if (mControlsRow == null) {
            mControlsRow = new PlaybackControlsRow(this);
            ArrayObjectAdapter primaryActions = new ArrayObjectAdapter();
            onCreatePrimaryActions(primaryActions);
            mControlsRow.setPrimaryActionsAdapter(primaryActions);
            mControlsRow.setSecondaryActionsAdapter(new ArrayObjectAdapter());
        }
        if (mRowPresenter == null) {
            mRowPresenter = onCreateRowPresenter();
            mRowPresenter.setOnActionClickedListener(this);
        }
        // The glue sets itself on the presenter as action listener and gives the host no key
        // listener, whereas leanback's glue passes itself to the host through
        // setOnKeyInterceptListener and setOnActionClickedListener.
        host.setPlaybackRowPresenter(mRowPresenter);
        host.setPlaybackRow(mControlsRow);
        mPlayerAdapter.onAttachedToHost(host);
        onUpdateDuration();
        onUpdateProgress();
    }

    @Override
    protected void onDetachedFromHost() {
        mPlayerAdapter.setProgressUpdatingEnabled(false);
        mPlayerAdapter.onDetachedFromHost();
        super.onDetachedFromHost();
    }

    @Override
    protected void onHostStart() {
        mPlayerAdapter.setProgressUpdatingEnabled(true);
    }

    @Override
    protected void onHostStop() {
        mPlayerAdapter.setProgressUpdatingEnabled(false);
    }

    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        mPlayPauseAction = new PlaybackControlsRow.PlayPauseAction(getContext());
        primaryActionsAdapter.add(mPlayPauseAction);
    }

    protected abstract PlaybackRowPresenter onCreateRowPresenter();

    public PlaybackControlsRow getControlsRow() {
        return mControlsRow;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        notifyRowChanged();
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitle = subtitle;
        notifyRowChanged();
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    /** The host binds the row again, so the description shows the new texts. */
    private void notifyRowChanged() {
        if (getHost() != null && mControlsRow != null) getHost().setPlaybackRow(mControlsRow);
    }

    public long getCurrentPosition() {
        return mPlayerAdapter.getCurrentPosition();
    }

    public long getDuration() {
        return mPlayerAdapter.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mPlayerAdapter.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return mPlayerAdapter.isPrepared();
    }

    @Override
    public void play() {
        mPlayerAdapter.play();
    }

    @Override
    public void pause() {
        mPlayerAdapter.pause();
    }

    public void seekTo(long position) {
        mPlayerAdapter.seekTo(position);
    }

    protected void onUpdateProgress() {
        if (mControlsRow != null) mControlsRow.setCurrentPosition(mPlayerAdapter.getCurrentPosition());
    }

    private void onUpdateDuration() {
        if (mControlsRow != null) mControlsRow.setDuration(mPlayerAdapter.getDuration());
    }

    private void updatePlayState() {
        int index = isPlaying() ? PlaybackControlsRow.PlayPauseAction.INDEX_PAUSE : PlaybackControlsRow.PlayPauseAction.INDEX_PLAY;
        if (mPlayPauseAction != null && mPlayPauseAction.getIndex() != index) {
            mPlayPauseAction.setIndex(index);
            ArrayObjectAdapter actions = (ArrayObjectAdapter) mControlsRow.getPrimaryActionsAdapter();
            actions.notifyArrayItemRangeChanged(actions.indexOf(mPlayPauseAction), 1);
        }
        for (PlayerCallback callback : getPlayerCallbacks()) callback.onPlayStateChanged(this);
    }
}
