/*
 * Drives the landscape playback screen of a videos fragment that a subclass supplies through
 * getVideosFragment and getContext: it shows and hides the playback controls and a side wheel of
 * moments, reacts to changes of the current video index, and fetches ratings and moments.
 * onActivityCreatedBehavior has to run before most other methods, because it creates the model and
 * the wheel adapter and casts the context into the callbacks. Each non-empty video id from the
 * session cancels the previous moments request and clears the wheel. Unless the video is a live
 * event, it then fetches moments on an IO thread and indexes them in a scroll plan keyed by time
 * marker, which updateByVideoPosition uses to scroll the wheel as playback advances. The
 * fragment's handler carries the delayed tasks that re-enable wheel autoscroll and show the
 * tutorial.
 */
package co.cytero.videoapp.ui.fragment.videos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;

import co.cytero.common.data.IDataRepository;
import co.cytero.common.utils.Optional;
import co.cytero.common.utils.SessionPrefs;
import co.cytero.core.api.model.Moment;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.WelcomeActivity;
import co.cytero.videoapp.playback.PlaybackDestination;
import co.cytero.videoapp.ui.adapter.MomentsAdapter;
import co.cytero.videoapp.ui.event.TutorialNeededListener;
import co.cytero.videoapp.ui.fragment.videos.adapter.BindVideoItemFunction;
import co.cytero.videoapp.ui.fragment.videos.adapter.VideoViewHolder;
import co.cytero.videoapp.ui.fragment.videos.adapter.VideosAdapter;
import co.cytero.videoapp.ui.fragment.videos.land.LandscapeVideosModel;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.view.ImageCheckButton;
import co.cytero.videoapp.ui.view.WheelListView;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.AppSettings;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.PlaybackState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public abstract class LandscapeBehavior {

    private static final String TAG = LandscapeBehavior.class.getName();

    private static final long CONTROLS_AUTO_HIDE_INTERVAL = TimeUnit.SECONDS.toMillis(5);

    /**
     * Delay of 10 seconds (10000 ms) between scheduleTutorialIfNeeded and the run of the tutorial
     * runnable.
     */
    private static final long TUTORIAL_OFFSET = TimeUnit.SECONDS.toMillis(10);

    /**
     * Set by the app component in the constructor, so it is available before any behavior method
     * runs.
     */
    @Inject
    public IDataRepository mDataRepository;

    /**
     * Comes from casting the context in onActivityCreatedBehavior and is set to null on detach,
     * which is why most calls check it first.
     */
    private LandscapeCallbacks mLandscapeCallbacks;
    private WheelListView mWheel;
    private MomentsAdapter mWheelAdapter;
    /**
     * Subscription to session video id changes, handed to the fragment so it is disposed when the
     * fragment detaches.
     */
    private Disposable loadingMomentsDisposable;
    /**
     * The moments request for the current video; disposed when a new video id arrives, when the
     * queue is cleared and on detach, so results for an older video do not fill the wheel.
     */
    private Disposable momentsDisposable = null;
    /**
     * Maps a moment time marker in seconds to the first wheel index with that marker; markers [5,
     * 12, 12, 30] give 5→0, 12→1 and 30→3.
     */
    private LongSparseArray<Integer> mMomentsScrollPlan = new LongSparseArray<>();
    /**
     * Created in onActivityCreatedBehavior only when not already set; holds the controls visible
     * and enabled flags, the autoscroll flag and the tutorial switch.
     */
    protected LandscapeVideosModel mModel;
    /**
     * Posted with a delay after a user scroll or an autoscroll to turn wheel autoscroll back on.
     */
    private Runnable mEnableMomentsAutoScroll = () -> { mModel.setMomentsAutoScrollEnabled(true); };
    /**
     * Last state passed to setPlaybackState; the wheel is only shown while this state is ready to
     * play, and IDLE is the starting value.
     */
    private PlaybackState mLastPlaybackState = PlaybackState.IDLE;
    /**
     * Null until refreshWheelVisibility first runs, so that its first computed result is applied
     * whatever it is; after that, only a change of result touches the views.
     */
    private Boolean lastMomentsVisibleFlag = null;
    private TutorialNeededListener mTutorialNeededListener;

    public LandscapeBehavior() {
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Reads the wheel's selected position and casts that adapter item to a Moment; the controls
     * are hidden without animation before the host is asked to share it.
     */
    public void showShareMomentBehavior() {
        if (getVideosFragment().mMomentsWheel != null) {
            final int pos = getVideosFragment().mMomentsWheel.getSelectedItemPosition();
            final Moment moment = (Moment) mWheelAdapter.getItem(pos);

            if (mLandscapeCallbacks != null && moment != null) {
                setPlaybackControlsVisibility(false, false);
                mLandscapeCallbacks.onShareMomentClick(getVideosFragment().mData.getCurrentVideo(), moment);
            }
        }
    }

    public void showAddMomentBehavior() {

        // The welcome screen opens both for a guest and when the callbacks are gone after detach.
        if (getVideosFragment().isLoggedIn() && mLandscapeCallbacks != null) {
            setPlaybackControlsVisibility(false, false);
            mLandscapeCallbacks.onAddMomentClick(getVideosFragment().mData.getCurrentVideo());
        } else {
            WelcomeActivity.showWelcome((Activity) getContext(), "app", true);
        }
    }

    /**
     * Every state is stored because refreshWheelVisibility reads it, but only a ready state shows
     * the controls; other states leave them as they are.
     */
    public void setPlaybackState(PlaybackState state) {
        mLastPlaybackState = state;
        if (mLastPlaybackState.readyToPlay()) {
            setPlaybackControlsVisibility(true, true);
        }
    }

    public void setPlaybackControlsVisibility(boolean visible, boolean animate) {
        // The model is updated first because refreshWheelVisibility reads the controls flag from
        // it.
        mModel.setControlsVisible(visible);
        getVideosFragment().changePlaybackVisibility(visible, animate);
        // Passing visible means false hides the wheel whatever else holds, while true still leaves
        // the outcome to the other conditions.
        refreshWheelVisibility(visible, animate);

        // Action bar buttons follow the controls only in landscape.
        if (mLandscapeCallbacks != null && getVideosFragment().isLandscape()) {
            mLandscapeCallbacks.onChangeActionBarButtonsVisibility(visible, visible);
        }
    }

    public void onVideoContainerClickedBehavior() {
        // Taps are ignored while controls are disabled; otherwise the controls flip, and hiding is
        // not skipped.
        if (!mModel.getControlsEnabled()) return;
        togglePlaybackControls(false);
    }

    public void onActivityCreatedBehavior() {

        // An existing model, such as one set through the protected field, is kept.
        if (mModel == null) {
            mModel = new LandscapeVideosModel(getContext().getResources());
        }

        // Empty optionals are dropped, so only real video ids reach the loading code below.
        loadingMomentsDisposable = SessionPrefs.INSTANCE.onVideoIdChanged()
                .filter(optional -> !optional.isEmpty())
                .map(Optional::get)
                .subscribe(videoId -> {
                    // Copied to a local before disposing so the check and the dispose act on the
                    // same request.
                    final Disposable disposable = momentsDisposable;
                    if (disposable != null) {
                        disposable.dispose();
                    }

                    // The wheel and scroll plan are emptied before the fetch so the previous
                    // video's moments are not shown while waiting.
                    setWheelWaitingMoments();

                    // Live events get no moments request, so their wheel stays cleared.
                    if (!getVideosFragment().mIsLiveEvent) {

                        momentsDisposable = mDataRepository.getMoments(videoId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::refreshWheelByMoments, Throwable::printStackTrace);
                    }

                }, Throwable::printStackTrace);

        disposeOnDetach(loadingMomentsDisposable);

        mWheel = getVideosFragment().mMomentsWheel;
        // A new adapter is built on each call and bound to the fragment's wheel view.
        mWheelAdapter = new MomentsAdapter(mWheel.getContext());
        mWheel.setAdapter(mWheelAdapter);

        // Starts hidden without animation; this also records the first value of
        // lastMomentsVisibleFlag.
        refreshWheelVisibility(false);

        // The context must implement both LandscapeCallbacks and TutorialNeededListener, otherwise
        // these casts throw ClassCastException.
        mLandscapeCallbacks = (LandscapeCallbacks) getContext();
        mTutorialNeededListener = (TutorialNeededListener) getContext();
    }

    private class RateChangedListener implements ImageCheckButton.OnCheckedChangeListener {

        final View mButton;
        final boolean mIsLiked;

        private RateChangedListener(View button, boolean isLiked) {
            this.mButton = button;
            this.mIsLiked = isLiked;
        }

        @Override
        public void onCheckedChanged(boolean checked) {
            if (!getVideosFragment().isLoggedIn()) {
                WelcomeActivity.showWelcome((Activity) getContext(), "rate");
                refreshLikeState(null);
            } else {
                VideoItem video = getVideosFragment().mData.getCurrentVideo();
                if (checked) {
                    refreshLikeState(mIsLiked);
                    rate(mButton, video, mIsLiked);
                } else {
                    refreshLikeState(null);
                    getVideosFragment().unrate(video);
                }
            }
        }
    }

    public void onCurrentVideoIndexChanged(int newIndex, boolean force) {
        DPLog.it(LogTags.PLAYBACK, "Video index selected: %s", newIndex);

        // For a new index: reset the position display, look up the queued video, and stop if there
        // is none, leaving the current index unchanged; for the same index, only force re-runs
        // onVideoSelected.
        if (!getVideosFragment().mData.isCurrentIndex(newIndex)) {
            // Runs before the null check, so a missing video still resets the position to zero.
            getVideosFragment().refreshPositionWithDuration(0, 0);
            final VideoItem video = getVideosFragment().mData.getQueuedVideo(newIndex);
            if (video == null) {
                return;
            }

            getVideosFragment().mData.setCurrentVideoIndex(newIndex);
            getVideosFragment().notifyVisibleItemsChanged(VideosAdapter.PAYLOAD_UPDATE_SHADE_AND_PLAYBACK);

            if (getVideosFragment().mCallbacks != null) {
                getVideosFragment().mCallbacks.onCurrentVideoChanged(newIndex);
            }

            final VideoViewHolder holder = getVideosFragment().getCurrentViewHolder();

            if (holder != null) {
                // The casting message and surface update go out only when the fragment has
                // callbacks.
                if (getVideosFragment().mCallbacks != null) {
                    holder.updateCastingMessage(true, false);
                    getVideosFragment().sendVideoSurfaceUpdate(newIndex, holder.videoSurface);
                }
            }

            onVideoSelected(video, false);
            // The anonymous subclass binds the requested info to this index and holder and reports
            // landscape as true.
            getVideosFragment().requestVideoInfoIfNeeded(newIndex, new BindVideoItemFunction(newIndex, holder) {
                @Override
                protected boolean isLandscape() {
                    return true;
                }
            });
            // Asked after every switch to a new index, so the queue can grow as the user nears its
            // end.
            requireMoreVideosIfNeeded(newIndex);
        } else if (force) {
            // The queued video may be null here; onVideoSelected logs and returns in that case.
            onVideoSelected(getVideosFragment().mData.getQueuedVideo(newIndex), force);
        }
    }

    public void disableVideoControlsBehavior() {
        // A pending tutorial is cancelled so it does not appear while controls are disabled.
        cancelTutorial();
        updateControlsEnabledState(false);
    }

    public void enableVideoControlsBehavior(boolean showControl) {
        // The toggle runs with skipHide true: if it makes the controls visible they are shown; if
        // it flips them to hidden, only the model changes and the views stay as they are.
        if (showControl) {
            togglePlaybackControls(true);
        }
        updateControlsEnabledState(true);
    }

    public void updateControlsEnabledState(boolean value) {
        mModel.setControlsEnabled(value);
    }

    private void requireMoreVideosIfNeeded(int newIndex) {
        // Fires when the new index is within the last two queue positions; with 10 queued videos,
        // indexes 8 and 9 trigger it. It does not fire when a movie is selected.
        if (newIndex >= getVideosFragment().mData.getQueue().size() - 2 && !getVideosFragment().mData. isMovieSelected() &&
                getVideosFragment().mOnMoreVideosNeededListener != null) {
            getVideosFragment().mOnMoreVideosNeededListener.onMoreVideosNeeded();
        }
    }

    public void onVideoSelected(VideoItem video, boolean force) {
        // Set before the null check, so a null video also updates the session id; the id change
        // feeds the moments subscription made in onActivityCreatedBehavior.
        SessionPrefs.INSTANCE.setVideoId(video != null ? video.getUid() : null);
        DPLog.d("onVideoSelected called");

        if (video == null) {
            DPLog.wtf("Video is null");
            return;
        }

        bindVideoInfo(video);
        getVideosFragment().applyKeepScreenOn();
        showOrRequestRating(video);
    }

    private void showOrRequestRating(VideoItem video) {

        // Guests get no rating lookup at all.
        if (!getVideosFragment().mSession.isLoggedIn()) {
            return;
        }

        // A known rating is applied at once; an unknown one is reset first, then fetched, and the
        // video's value is applied on both success and error.
        if (video.isRatingKnown()) {
            Boolean isLiked = video.isVideoLiked();
            refreshLikeState(isLiked);

        } else if (getVideosFragment().isLoggedIn()) {
            refreshLikeState(null);
            disposeOnDetach(mDataRepository.fillRating(video)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        refreshLikeState(video.isVideoLiked());
                    }, throwable -> {
                        refreshLikeState(video.isVideoLiked());
                    }));
        }
    }

    private void refreshLikeState(Boolean isLiked) {
    }

    public void bindVideoInfo(VideoItem video) {
        DPLog.v("bindVideoInfo: [%s]", video.getTitle());
        // This flag blocks moments loading and hides the wheel for live events.
        getVideosFragment().mIsLiveEvent = video.isLiveEvent();
    }

    /**
     * Callbacks are dropped, the tutorial cancelled and the moments request disposed so nothing
     * posted later reaches a detached activity.
     */
    public void onDetachBehavior() {
        // Callbacks are cleared before anything else so later deliveries see null and skip the
        // host.
        mLandscapeCallbacks = null;
        mTutorialNeededListener = null;
        cancelTutorial();
        if (momentsDisposable != null) {
            momentsDisposable.dispose();
        }
    }

    public void onPauseBehavior() {
        // Pausing cancels a pending tutorial; scheduleTutorialIfNeeded has to be called again to
        // bring it back.
        cancelTutorial();
    }

    private void setWheelWaitingMoments() {
        // Clearing the plan as well means autoscroll finds no positions until new moments arrive.
        mWheel.clearPositions();
        mWheelAdapter.clear();

        refreshWheelVisibility(false, false);
        buildMomentsScrollPlan(null);
    }

    private void refreshWheelByMoments(List<Moment> items) {

        // A selection past the end of the new list has its offset reset; selected position 7 with
        // 5 new moments is one such case.
        if (mWheel.getSelectedItemPosition() >= items.size()) {
            mWheel.clearOffset();
        }

        mWheelAdapter.setMoments(items);
        // The plan is rebuilt from the same list the adapter received, so scroll indexes match
        // wheel positions.
        buildMomentsScrollPlan(items);
        refreshWheelVisibility(true);
    }

    public void refreshWheelVisibility(boolean animate) {
        // Null leaves the decision to the model and fragment state alone.
        refreshWheelVisibility(null, animate);
    }

    public void refreshWheelVisibility(Boolean visible, boolean animate) {
        // The wheel is visible only when every condition holds: not vetoed, controls visible and
        // enabled, no live event or ads, moments enabled, moments loaded, landscape, and playback
        // ready.
        final boolean v = (visible == null || visible)
                && mModel.getControlsVisible()
                && mModel.getControlsEnabled()
                && !getVideosFragment().mIsLiveEvent
                && !getVideosFragment().isAdsMode()
                && AppSettings.isMomentsEnabled()
                && !mWheelAdapter.isWaitingMoments()
                && getVideosFragment().isLandscape()
                && mLastPlaybackState.readyToPlay();

        // Comparing with the last result stops repeated calls from re-running the slide
        // animations.
        if (lastMomentsVisibleFlag == null || lastMomentsVisibleFlag != v) {
            lastMomentsVisibleFlag = v;

            DPLog.d("refreshWheelVisibility: visibility [%s], animated [%s]", v, animate);
            // Chooses between the empty view and the wheel before the pane is shown or hidden.
            updateRightPaneViewsVisibility();
            setMomentsPanelVisibility(v, animate);
        }
    }

    public void onQueueCleared() {
        // The pending moments request is dropped so its result cannot fill the wheel after the
        // queue is gone.
        if (momentsDisposable != null) {
            momentsDisposable.dispose();
        }
        setPlaybackControlsVisibility(false, false);
    }

    public void cancelTutorial() {
        DPLog.checkpoint();
        // Removes only the tutorial runnable; a pending autoscroll re-enable stays queued.
        getVideosFragment().mHandler.removeCallbacks(mShowTutorialRunnable);
    }


    private void hideCurrentVideoThumb() {
        final VideoViewHolder holder = getVideosFragment().mCurrentVideoViewHolder;
        if (holder != null) {
            holder.setVideoThumbVisibility(false);
        }
    }

    private abstract class BaseLogoClickListener implements View.OnClickListener {

        final String mUid;

        private BaseLogoClickListener(String uid) {
            this.mUid = uid;
        }

        @Override
        public void onClick(View v) {
            getVideosFragment().requestAutoPause();

            final String shareUrl = getExternalUrl();
            final Uri uri = Uri.parse(shareUrl);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }

        protected abstract String getExternalUrl();
    }

    public void setupEvents() {
        // Listeners are attached only when the fragment has a wheel view.
        if (getVideosFragment().mMomentsWheel != null) {
            getVideosFragment().mMomentsWheel.setOnItemClickListener((parent, view, position, id) -> {
                final Moment moment = (Moment) mWheelAdapter.getItem(position);
                if (moment != null && getVideosFragment().mCallbacks != null) {
                    // Time markers are seconds and seek takes milliseconds, so a marker of 42
                    // seeks to 42000.
                    final long progress = moment.getTimeMarker() * 1000;
                    getVideosFragment().mCallbacks.onSeekTo(progress);
                    getVideosFragment().refreshPosition(progress);
                }
            });

            getVideosFragment().mMomentsWheel.setScrollListener(new WheelListView.ScrollListener() {

                @Override
                public void onScrollStarted() {
                    // Hiding of the controls is locked during a user scroll so they stay on screen
                    // while the wheel moves.
                    getVideosFragment().mPlaybackControlsViewModel.lockHiding();
                    DPLog.dt(LogTags.WHEEL, "Started scrolling, disabled autoscroll");
                    // Any pending re-enable is removed so autoscroll cannot return in the middle
                    // of a user scroll.
                    getVideosFragment().mHandler.removeCallbacks(mEnableMomentsAutoScroll);
                    mModel.setMomentsAutoScrollEnabled(false);
                }

                @Override
                public void onScrollFinished() {
                    getVideosFragment().mPlaybackControlsViewModel.unlockHiding();
                    // Autoscroll comes back 5 seconds after the user stops scrolling.
                    enableAutoScrollDelayed(5000);
                }
            });
        }
    }

    private void enableAutoScrollDelayed(int timeDelta) {
        DPLog.dtrace(LogTags.WHEEL, 3, "enableAutoScrollDelayed");

        // Removing before posting keeps at most one re-enable pending, and the last delay
        // requested wins.
        getVideosFragment().mHandler.removeCallbacks(mEnableMomentsAutoScroll);
        getVideosFragment().mHandler.postDelayed(mEnableMomentsAutoScroll, timeDelta);
    }

    public void updateByVideoPosition(long position) {
        // Expects the position in milliseconds; autoscroll turns itself off and is re-enabled 2
        // seconds later, so position updates in between are only logged.
        if (mModel.getMomentsAutoScrollEnabled()) {
            mModel.setMomentsAutoScrollEnabled(false);

            // The scroll plan is keyed by moment time markers in seconds
            final Integer selectedPos = mMomentsScrollPlan.get(position / 1000);
            DPLog.dt(LogTags.WHEEL, "Autoscroll to video progress: %d, moments position: %d", position / 1000, selectedPos);

            if (selectedPos != null && getVideosFragment().mMomentsWheel != null) {
                getVideosFragment().mMomentsWheel.smoothScrollToPosition(selectedPos);
            }

            enableAutoScrollDelayed(2000);
        } else {
            DPLog.vt(LogTags.WHEEL, "Moments autoscroll disabled");
        }
    }

    public void scheduleTutorialIfNeeded() {
        // The model's tutorial switch overrides the session's learned flag.
        if (!mModel.isTutorialEnabled()) {
            return;
        }
        DPLog.v("scheduleTutorialIfNeeded: tutorial learned: [%b]", getVideosFragment().mSession.isTutorialLearned());
        if (!getVideosFragment().mSession.isTutorialLearned()) {
            DPLog.vtrace(3, "Schedule tutorial");
            // Pairs with cancelTutorial, which removes this same runnable from the handler.
            getVideosFragment().mHandler.postDelayed(mShowTutorialRunnable, TUTORIAL_OFFSET);
        }
    }

    private void rate(View button, VideoItem currentVideo, boolean isLike) {
        button.setSelected(true);
        button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse));

        disposeOnDetach(mDataRepository.changeRate(currentVideo, true, isLike)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    button.clearAnimation();

                    if (!response.isSuccess()) {
                        DPLog.e("Rate request failed");
                    }
                }, throwable -> {
                    button.setSelected(false);
                    button.clearAnimation();
                    AlertHelper.toast(getContext(), R.string.error_rate_request_failed);
                }));
    }

    public void setMomentsPanelVisibility(boolean visible, boolean animate) {
        DPLog.d("Change movements panel visibility to [%s], animated [%s], isMomentsLoaded [%s]",
                visible, animate, !mWheelAdapter.isEmpty());

        // Animated changes slide the right pane in from the left or out to the right; otherwise
        // visibility switches at once to VISIBLE or GONE.
        if (animate) {
            if (visible) {
                AnimUtil.show(getVideosFragment().mRightPane, R.anim.slide_in_left);
            } else {
                AnimUtil.hide(getVideosFragment().mRightPane, R.anim.slide_out_right);
            }
        } else {
            getVideosFragment().mRightPane.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void togglePlaybackControls(boolean skipHide) {
        // The model flips first, and the views below follow its new value.
        mModel.toggleMediaControlsVisible();

        // Without a context, only the model changes.
        if (getContext() != null) {

            if (mModel.getControlsVisible()) {
                getVideosFragment().changePlaybackVisibility(true, true);
                // Action bar buttons change only while the videos view is visible.
                if (getVideosFragment().getActivity().findViewById(R.id.videos).getVisibility() == View.VISIBLE) {
                    mLandscapeCallbacks.onChangeActionBarButtonsVisibilityAnimated(true, true);
                }
                // Live events switch the wheel without animation.
                refreshWheelVisibility(true, !getVideosFragment().mIsLiveEvent);
            } else if (!skipHide) {
                getVideosFragment().changePlaybackVisibility(false, true);
                if (getVideosFragment().getActivity().findViewById(R.id.videos).getVisibility() == View.VISIBLE) {
                    mLandscapeCallbacks.onChangeActionBarButtonsVisibilityAnimated(false, false);
                }
                refreshWheelVisibility(false, !getVideosFragment().mIsLiveEvent);
            }
        }
    }

    private void buildMomentsScrollPlan(List<Moment> moments) {
        // Cleared on every call, so null leaves an empty plan.
        mMomentsScrollPlan.clear();

        if (moments != null) {
            for (int i = 0; i < moments.size(); i++) {
                final Moment m = moments.get(i);
                final long key = m.getTimeMarker();
                final Integer index = mMomentsScrollPlan.get(key);

                // Only the first index for each marker is kept, so autoscroll lands on the
                // earliest moment sharing that time.
                if (index == null) {
                    mMomentsScrollPlan.put(key, i);
                    DPLog.dt(LogTags.WHEEL, "Time [%d], moment index: [%d]", key, i);
                }
            }
        }
    }

    private void updateRightPaneViewsVisibility() {
        // Does nothing without a wheel view or when moments are turned off in settings.
        if (getVideosFragment().mMomentsWheel != null && AppSettings.isMomentsEnabled()) {

            // No moments shows the empty view and hides both the wheel and the share button;
            // otherwise the reverse.
            if (mWheelAdapter != null && mWheelAdapter.isEmpty()) {
                DPLog.i("No moments, show empty view instead of Wheel");
                getVideosFragment().mMomentsEmptyView.setVisibility(View.VISIBLE);
                getVideosFragment().mMomentsWheel.setVisibility(View.GONE);
                getVideosFragment().mShareMomentButton.setVisibility(View.GONE);

            } else {
                DPLog.i("Has moments, hide empty view, show Wheel");
                getVideosFragment().mMomentsEmptyView.setVisibility(View.GONE);
                getVideosFragment().mMomentsWheel.setVisibility(View.VISIBLE);
                getVideosFragment().mShareMomentButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void disposeOnDetach(Disposable disposable) {
        getVideosFragment().disposeOnDetach(disposable);
    }

    abstract Context getContext();

    abstract VideosFragment getVideosFragment();

    private Runnable mShowTutorialRunnable = new Runnable() {
        @Override
        public void run() {
            // Conditions are checked again at run time because the switch, the learned flag or the
            // listener can change during the 10 second delay.
            DPLog.d("showTutorialRunnable: tutorial learned: [%b]", getVideosFragment().mSession.isTutorialLearned());
            if (!mModel.isTutorialEnabled()) return;
            if (!getVideosFragment().mSession.isTutorialLearned() && mTutorialNeededListener != null) {
                mTutorialNeededListener.onTutorialNeeded();
            }
        }
    };

    private ImageCheckButton.OnCheckedChangeListener mTogglePlaybackListener = checked -> {

        if (getVideosFragment().getPlaybackDestination() == PlaybackDestination.LOCAL) {
            hideCurrentVideoThumb();
        }

        if (getVideosFragment().mCallbacks != null) {
            getVideosFragment().mCallbacks.onToggleVideoClick();
        }
    };
}
