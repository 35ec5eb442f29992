/*
 * Drives the video list screen: a RecyclerView of queued videos that switches between a vertical,
 * centred portrait list and a horizontal, page-snapping landscape pager, with landscape-specific
 * work delegated to the LandscapeBehavior field. DataProvider holds the shared queue and current
 * index, and the hosting activity, cast to Callbacks and OnMoreVideosNeededListener in
 * onActivityCreated, receives scroll-driven index changes, surface updates and play, pause and
 * resume requests. Playback position and duration arrive through the refresh methods into two
 * BehaviorSubjects, which are combined and drawn on the current view holder's timeline. Sharing
 * and moment actions first request an auto-pause and then go through a parental gate whose result
 * returns in onParentalGateCompleted. A live chat child fragment is added when the current live
 * item's view attaches and removed when that view detaches.
 */
package co.cytero.videoapp.ui.fragment.videos;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.cytero.common.analytics.ShareType;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.utils.Prefs;
import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.AppManager;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.WindowUtil;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.WelcomeActivity;
import co.cytero.videoapp.chat.ChatApiFactory;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.playback.PlaybackDestination;
import co.cytero.videoapp.playback.PlaybackManager;
import co.cytero.videoapp.repositories.IPlaybackRepository;
import co.cytero.videoapp.ui.base.BaseFragment;
import co.cytero.videoapp.ui.chat.ChatFragment;
import co.cytero.videoapp.ui.event.OnMoreVideosNeededListener;
import co.cytero.videoapp.ui.fragment.BaseActionBarFragment;
import co.cytero.videoapp.ui.fragment.videos.adapter.BindVideoItemFunction;
import co.cytero.videoapp.ui.fragment.videos.adapter.IBindVideoItemFunction;
import co.cytero.videoapp.ui.fragment.videos.adapter.RateCallbacks;
import co.cytero.videoapp.ui.fragment.videos.adapter.VideoViewCallbacks;
import co.cytero.videoapp.ui.fragment.videos.adapter.VideoViewHolder;
import co.cytero.videoapp.ui.fragment.videos.adapter.VideosAdapter;
import co.cytero.videoapp.ui.parental.gate.ParentalGateActivity;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.ui.view.CustomLayoutManager;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.ui.view.WheelListView;
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackControlsViewModel;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.AppSettings;
import co.cytero.videoapp.util.FormatUtil;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.PlaybackState;
import co.cytero.videoapp.util.ScreenUtil;
import co.cytero.videoapp.util.ShareUrlHelper;
import co.cytero.videoapp.viewmodels.VideosViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class VideosFragment extends BaseFragment implements IVideosFragment {
    protected static final String TAG = "OrientationVideosScreen";
    /**
     * Pixel density expressed as dots per inch, computed in onActivityCreated only when no saved
     * state is passed in.
     */
    protected int mDpi;
    /**
     * When true, the timeline block shows the live label instead of a position, and the adapter
     * and view holders receive it as the live flag.
     */
    protected boolean mIsLiveEvent = false;
    /**
     * Last requested keep-screen-on flag. It is re-applied to whichever surface view is current
     * each time the adapter calls applyKeepScreenOn, so it carries over to a newly bound holder.
     */
    protected boolean mKeepScreenOn = false;
    protected boolean mIsAdsMode;
    protected boolean mVideoInfoEnabled;
    protected boolean mShowChannelThumbnails;
    protected String mVideoTimeFormat;

    protected DataProvider mData;
    protected Session mSession;
    protected VideosAdapter mVideosAdapter;
    /**
     * Holder of the item that is currently playing. The adapter assigns it through
     * setCurrentVideoViewHolder, and it can be null before the first bind, which is why almost
     * every use in this class checks it first.
     */
    protected VideoViewHolder mCurrentVideoViewHolder;
    protected Callbacks mCallbacks;
    protected OnMoreVideosNeededListener mOnMoreVideosNeededListener;

    protected View mLoadingView;
    protected View mEmptyView;
    protected RecyclerView mRecyclerView;
    /**
     * Container for the live chat child fragment. VISIBLE means the chat is open, and
     * liveChatChange toggles it between VISIBLE and INVISIBLE.
     */
    protected FrameLayout liveChatContainer;
    protected WheelListView mMomentsWheel;
    protected View mRightPane;
    protected View mMomentsEmptyView;
    protected View mShareMomentButton;

    /**
     * Handler bound to the looper of the thread that creates the fragment. The shade runnable,
     * posted scroll and refresh work, and the delayed chat reopening all run on it.
     */
    protected Handler mHandler = new Handler();
    protected ShadeItemsRunnable mShadeItemsRunnable = new ShadeItemsRunnable();

    /**
     * Tracks whether the playback controls may auto-hide. Seek bar drags and disabled controls
     * lock hiding, and each video selection, surface click, settings change and visibility change
     * is reported to it.
     */
    public PlaybackControlsViewModel mPlaybackControlsViewModel;
    private VideosViewModel mVideosViewModel;

    @Inject
    public IDataRepository mDataRepository;
    @Inject
    public IPlaybackRepository mPlaybackRepository;

    private Unbinder mUnbinder;
    private CustomLayoutManager mLayoutManager;
    private LinearSmoothScroller mSmoothScroller;
    private int mItemHeight;
    private int mVideoHeight;
    private VideosScreenController mVideosScreenController;
    private VideoItem mShareVideo;
    /**
     * Target index set by gotoVideo in portrait. While the top visible item still matches it,
     * getCurrentViewIndex reports it, so an animated scroll toward the target does not fall back
     * to the old index.
     */
    private int mForcedCurrentVideoIndex;

    private static final int INDEX_NONE = -1;
    /**
     * Divisor between milliseconds and seek bar units, so the seek bar counts whole seconds: 90500
     * ms becomes 90.
     */
    private static final int TIMELINE_FACTOR = 1000;

    /**
     * Request codes handed to the parental gate and matched again in onParentalGateCompleted to
     * choose the action that follows a passed gate.
     */
    private static final int SHOW_SHARE_MOMENT_REQUEST = 2002;
    private static final int SHOW_ADD_MOMENT_REQUEST = 2003;
    private static final int SHARE_VIDEO_REQUEST = 2004;

    private static final String SHARE_VIDEO_KEY = "share_video_key";
    private static final long PLAYBACK_TOGGLE_AUTO_HIDE_INTERVAL = TimeUnit.SECONDS.toMillis(3);
    /**
     * Delay after the portrait list settles, or after a playback state change, before inactive
     * items are shaded.
     */
    private static final long SHADE_INTERVAL = TimeUnit.SECONDS.toMillis(5);
    private static final String LIVE_CHAT_FRAGMENT_KEY = "LIVE_CHAT_FRAGMENT_KEY";

    private Runnable mHidePlaybackToggleRunnable;
    /**
     * Attached only in landscape so that each fling settles on exactly one page.
     * portraitInitialization detaches it by passing null.
     */
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private BehaviorSubject<Boolean> scheduleHideControls = BehaviorSubject.createDefault(false);
    /**
     * Makes isLandscape report true while the device is in portrait. onConfigurationChanged clears
     * it before re-initialising, so it lasts only until the next configuration change.
     */
    private boolean simulateLandscape = false;

    /**
     * Gives the landscape logic its context and a reference back to this fragment. The fragment
     * calls it for controls, tutorials, moments, video info and index changes whenever isLandscape
     * is true.
     */
    LandscapeBehavior landscapeBehavior = new LandscapeBehavior() {
        @Override
        Context getContext() {
            return VideosFragment.this.getActivity();
        }

        @Override
        VideosFragment getVideosFragment() {
            return VideosFragment.this;
        }
    };

    /**
     * Both subjects start at 0, so combineLatest in observeTimelineBlock can emit as soon as it is
     * subscribed, and refreshTimelineBlock() can always read a value.
     */
    private BehaviorSubject<Long> mPositionSubject = BehaviorSubject.createDefault(0L);
    private BehaviorSubject<Long> mDurationSubject = BehaviorSubject.createDefault(0L);
    /**
     * UIDs whose details are being fetched. requestVideo adds a UID before the request and removes
     * it on success or error, and both request paths skip a UID already in the set, so scrolling
     * back over an item sends no duplicate fetch.
     */
    protected HashSet<String> mLoadingVideoUids = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyteroApplication.getInstance().getAppComponent().inject(this);

        mPlaybackControlsViewModel = ViewModelProviders.of(this).get(PlaybackControlsViewModel.class);
        disposeOnDetach(mPlaybackControlsViewModel.onAutoHideControlsRequired()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> landscapeBehavior.setPlaybackControlsVisibility(false, true)));

        mData = DataProvider.getInstance();

        mVideosScreenController = new VideosScreenController(this);
    }

    public boolean isAdsMode() {
        return mIsAdsMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        View root = inflater.inflate(R.layout.fragment_videos, container, false);
        mUnbinder = ButterKnife.bind(this, root);
        return root;
    }

    /**
     * Switches the shared layout manager to horizontal, jumps to the current index with no
     * animation, attaches the snap helper and hides the navigation bar in immersive mode. It also
     * removes the bottom padding set for portrait. Controls are enabled only outside ads mode, so
     * an ad keeps the landscape controls off.
     */
    protected void landscapeInitialization(boolean isActive) {
        CustomLayoutManager layoutManager = ((CustomLayoutManager) mRecyclerView.getLayoutManager());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        scrollToPosition(mData.getCurrentVideoIndex(), ScrollType.MANAGER);
        snapHelper.attachToRecyclerView(mRecyclerView);
        getActivity().getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        mRecyclerView.setPadding(0, 0, 0, 0);
        if (!isAdsMode()) {
            enableVideoControls(true);
        }
    }

    @Override
    public void enableVideoControls(boolean animated) {
        if (isLandscape()) {
            mPlaybackControlsViewModel.unlockHiding();
            landscapeBehavior.enableVideoControlsBehavior(animated);
        }
    }

    @Override
    public void disableVideoControls() {
        if (isLandscape()) {
            mPlaybackControlsViewModel.lockHiding();
            landscapeBehavior.disableVideoControlsBehavior();
        }
    }

    /**
     * Sets the list up for the current orientation, then brings the current holder, timeline and
     * controls in line with it. Shading is cancelled when entering landscape because shading is a
     * portrait-only effect.
     */
    protected void initializeByOrientation(boolean orientationChanged, boolean isActive) {
        if (isLandscape()) {
            mShadeItemsRunnable.cancel();
            landscapeInitialization(isActive);
        } else {
            portraitInitialization(isActive);
            hideLandscapeViews();
        }

        checkVideoContentType();

        // After a real rotation of an active screen, the host is asked to push the playback state
        // again so that the newly laid-out holder shows it.
        if (orientationChanged && isActive) {
            if (mCallbacks != null) {
                mCallbacks.onPlaybackStateUpdateNeeded();
            }
        }

        if (mCurrentVideoViewHolder != null) {
            mCurrentVideoViewHolder.refreshByOrientation(mIsLiveEvent);
        }

        refreshTimelineBlock();

        // Re-selects the current index in landscape with the true flag, but only after a rotation
        // while active, not on the first initialisation.
        if (isLandscape() && orientationChanged && isActive) {
            landscapeBehavior.onCurrentVideoIndexChanged(mData.getCurrentVideoIndex(), true);
        }
        mPlaybackControlsViewModel.onVideoSelected();
        // A pending toggle-hiding runnable is dropped in landscape, where the landscape controls
        // take over.
        if (mHidePlaybackToggleRunnable != null && isLandscape()) {
            mHandler.removeCallbacks(mHidePlaybackToggleRunnable);
        }
    }

    /**
     * Clears everything shown over the video in landscape: controls hidden without animation, any
     * tutorial cancelled and the loading progress hidden. It also runs when the info view becomes
     * active.
     */
    private void hideLandscapeViews() {
        landscapeBehavior.setPlaybackControlsVisibility(false, false);
        landscapeBehavior.cancelTutorial();
        hideLoadingProgress();
    }

    /**
     * The scroll listener decides which item is current. The index is chosen once scrolling stops,
     * and in portrait shading is lifted while moving and scheduled again once the list is idle.
     */
    protected void setupEvents() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scroll states are ignored while the container is hidden, so a hidden screen
                // never changes the current video.
                if (!getContainerVisibility()) {
                    return;
                }
                // On reaching idle the settled item becomes current. In portrait, shading of the
                // other items is scheduled after SHADE_INTERVAL, and any new movement removes the
                // shading at once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onCurrentVideoIndexChanged(getCurrentViewIndex());
                    if (! isLandscape()) {
                        mShadeItemsRunnable.schedule(true);
                    }
                } else {
                    if (! isLandscape()) {
                        mShadeItemsRunnable.applyShadeNow(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only movement along the list axis counts: horizontal in landscape and vertical
                // in portrait.
                if (isLandscape() && dx == 0) {
                    return;
                }
                if (!isLandscape() && dy == 0) {
                    return;
                }

                int currentVideoIndex = getCurrentVideoIndex();
                int viewIndex = getCurrentViewIndex();
                if (viewIndex != currentVideoIndex) {

                    DPLog.vt(LogTags.PLAYBACK, "New index: [%d], current index [%d], scroll state [%s]",
                            viewIndex, currentVideoIndex, recyclerView.getScrollState());

                    // Mid-drag or mid-fling changes are left to the idle branch above. Only a
                    // change seen while the list is already idle is handled here, and the playing
                    // video is stopped before the index moves.
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mCallbacks != null) {
                            mCallbacks.onStopCurrentVideoNeeded();
                        }
                        onCurrentVideoIndexChanged(viewIndex);
                    }
                }
            }
        });

        landscapeBehavior.setupEvents();
    }


    @Override
    public void onVideoUpdated() {
        DPLog.d("onVideoUpdated called");
        // Re-binds the landscape info panel to whatever the DataProvider now reports as the
        // current video.
        landscapeBehavior.bindVideoInfo(mData.getCurrentVideo());
    }

    /**
     * Playback is paused before the gate opens, and a failed gate resumes it in
     * onParentalGateCompleted.
     */
    protected void showShareMoment() {
        this.requestAutoPause();
        openParentalGateScreen(SHOW_SHARE_MOMENT_REQUEST);
    }

    protected void showAddMoment() {
        this.requestAutoPause();
        openParentalGateScreen(SHOW_ADD_MOMENT_REQUEST);
    }

    /**
     * The gate opens only when the host context is a ParentalGateActivity. In any other host,
     * nothing happens.
     */
    private void openParentalGateScreen(int requestCode) {
        Context context = getContext();
        if (context instanceof ParentalGateActivity) {
            ((ParentalGateActivity) context).openParentalGateScreen(requestCode);
        }
    }

    @Override
    public void onParentalGateCompleted(boolean result, int requestCode) {
        if (result) {
            switch (requestCode) {
                case SHOW_SHARE_MOMENT_REQUEST: {
                    landscapeBehavior.showShareMomentBehavior();
                    break;
                }
                case SHOW_ADD_MOMENT_REQUEST: {
                    landscapeBehavior.showAddMomentBehavior();
                    break;
                }
                case SHARE_VIDEO_REQUEST: {
                    if (mShareVideo != null) {
                        doShareVideo(mShareVideo);
                        mShareVideo = null;
                    }
                    break;
                }
            }
        } else {
            this.onResumeNeeded();
        }
    }


    /**
     * Taps are ignored while the player is preparing. When playing locally, the thumbnail is
     * hidden first so the surface underneath is visible before play or pause is toggled.
     */
    void onTogglePlaybackClicked() {
        if (getPlaybackState() == PlaybackState.PREPARING) {
            return;
        }
        if (mPlaybackRepository.isPlayingLocally()) {
            if (mCurrentVideoViewHolder != null) {
                mCurrentVideoViewHolder.setVideoThumbVisibility(false);
            }
        }
        if (mCallbacks != null) {
            // play/pause
            mCallbacks.onToggleVideoClick();
        }
    }

    /**
     * In portrait, passing null to changePlaybackVisibility flips the controls from their current
     * state. In landscape the behaviour decides. Both cases report the click to the view model.
     */
    protected void onVideoContainerClicked() {
        if (isLandscape()) {
            landscapeBehavior.onVideoContainerClickedBehavior();
        } else {
            changePlaybackVisibility(null, true);
        }
        mPlaybackControlsViewModel.onSurfaceClicked();
    }

    /**
     * Runs only for the current item in landscape. It selects the item, fetches missing details
     * and binds them with a function whose isLandscape defers to this fragment, so a simulated
     * landscape is honoured too. It then sets the thumbnail from the current destination and
     * state.
     */
    protected void bindLandscapeItem(VideoItem item, VideoViewHolder videoHolder, int adapterPosition) {
        if (isLandscape() && mData.isCurrentIndex(adapterPosition)) {
            landscapeBehavior.onVideoSelected(item, false);
            requestVideoInfoIfNeeded(adapterPosition, new BindVideoItemFunction(adapterPosition, videoHolder) {
                @Override
                protected boolean isLandscape() {
                    return VideosFragment.this.isLandscape();
                }
            });
            videoHolder.updateThumbVisibility(getPlaybackDestination(), getPlaybackState());
            mPlaybackControlsViewModel.onVideoSelected();
        }
    }


    /**
     * Switches to a vertical list and centres the current item after the next layout pass. It
     * detaches the snap helper, shows the system UI and adds bottom padding of half the screen
     * width, which gives the list extra scroll room past its last item. Shade and playback
     * payloads are then re-sent to the visible items.
     */
    protected void portraitInitialization(boolean isActive) {
        CustomLayoutManager layoutManager = ((CustomLayoutManager) mRecyclerView.getLayoutManager());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView.post(() -> centerVideo(mData.getCurrentVideoIndex(), ScrollType.BASE));

        snapHelper.attachToRecyclerView(null);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        int width = ScreenUtil.getScreenWidth(getActivity());
        mRecyclerView.setPadding(0, 0, 0, width / 2);

        mHandler.post(() -> {
            notifyVisibleItemsChanged(VideosAdapter.PAYLOAD_UPDATE_SHADE_AND_PLAYBACK);
        });
    }

    /**
     * BASE jumps through the RecyclerView, SMOOTH animates through the RecyclerView, MANAGER jumps
     * through the layout manager directly, and FORCE runs mSmoothScroller, which snaps the target
     * to the start edge.
     */
    private enum ScrollType {
        BASE, SMOOTH, MANAGER, FORCE
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mVideosScreenController.onConfigurationChanged(newConfig);
        simulateLandscape = false;
        initializeByOrientation(true, isActive());
        Activity activity = getActivity();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideLiveChatIfNeed();
            if (activity != null) {
                WindowUtil.hideSystemUiForce(activity.getWindow());
            }
            Fragment fragment = getLiveFragment();
            if (fragment instanceof ChatFragment && fragment.isAdded()) {
                ((ChatFragment) fragment).hideKeyboard();
            }
        } else {
            if (activity != null) {
                showSystemUiIfNeed(activity.getWindow());
                WindowUtil.hideSystemUiForce(activity.getWindow());
            }
            mHandler.postDelayed(this::showLiveChatIfNeed, 150);
        }
    }

    /**
     * Position of the first fully visible item. It falls back to the first partly visible one when
     * none is fully shown, since the layout manager returns -1 in that case.
     */
    private int getActivePosition() {
        CustomLayoutManager layoutManager = ((CustomLayoutManager) mRecyclerView.getLayoutManager());
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        return position == -1 ? layoutManager.findFirstVisibleItemPosition() : position;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        landscapeBehavior.onActivityCreatedBehavior();

        super.onActivityCreated(savedInstanceState);
        DPLog.it(LogTags.LIFECYCLE, "onActivityCreated [%s]", DPLog.asString(this));

        FragmentActivity activity = getActivity();
        mCallbacks = (Callbacks) activity;
        mOnMoreVideosNeededListener = (OnMoreVideosNeededListener) activity;

        mVideosViewModel = ViewModelProviders.of(activity).get(VideosViewModel.class);
        // When the info view reports it is active, the landscape overlays are cleared so they do
        // not sit on top of it.
        disposeOnDetach(mVideosViewModel
                .onInfoActiveState()
                .subscribe(active -> {
                    if (active != null && active) {
                        hideLandscapeViews();
                    }
                }));

        observeTimelineBlock();

        // Each change to the moments setting re-reads it, shows or hides the moments wheel with
        // animation and tells the controls view model.
        disposeOnDetach(Prefs.onKeyChanged(Prefs.Keys.MomentsEnabled)
                .map(key -> AppSettings.isMomentsEnabled())
                .subscribe(enabled -> {
                    landscapeBehavior.refreshWheelVisibility(enabled, true);
                    mPlaybackControlsViewModel.onSettingsApplied();
                }));

        mSession = Session.getInstance();
        mVideoTimeFormat = getString(R.string.video_time_format);

        if (savedInstanceState == null) {
            // Android's baseline density is 160 dpi, so a density of 2.0 gives 320.
            mDpi = (int) (160f * getResources().getDisplayMetrics().density);
            DPLog.d("Device screen density: [%s]", mDpi);
        } else {
            // Restores a share that was waiting on the parental gate when the activity was
            // recreated.
            mShareVideo = (VideoItem) savedInstanceState.getSerializable(SHARE_VIDEO_KEY);
        }

        mLayoutManager = new CustomLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);

        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Change animations are turned off so the frequent payload rebinds (shade, rate, ads mode)
        // update items in place without cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        int screenHeight = ScreenUtil.getScreenHeight(getActivity());

        // The shorter screen side sets a 16:9 video height in either orientation. A 1080 by 1920
        // screen gives 1080 * 9 / 16 = 607 after integer division.
        screenWidth = screenWidth > screenHeight ? screenHeight : screenWidth;
        mVideoHeight = screenWidth * 9 / 16;

        resetAdapter();

        checkVideoContentType();

        mRecyclerView.setLayoutManager(mLayoutManager);
        DPLog.d("Init scroll position: [%s]", mData.getCurrentVideoIndex());

        mHandler.post(() -> scrollToPosition(mData.getCurrentVideoIndex(), ScrollType.BASE));
        // The initial index may already be close to the end of the loaded items, so more items are
        // requested right away.
        requireMoreVideosIfNeeded(mData.getCurrentVideoIndex());

        initializeByOrientation(false, isActive());

        setupEvents();

        mShowChannelThumbnails = AppSettings.getShowChannelThumbnails(getActivity());
        mVideoInfoEnabled = AppSettings.isVideoInfoEnabled();

        // Used by FORCE scrolls. Snapping the target to the start edge, on either axis, leaves it
        // at the top in portrait and at the left in landscape.
        mSmoothScroller = new LinearSmoothScroller(getActivity()) {

            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    /**
     * Builds a fresh adapter, which drops the old one's callbacks, and attaches it. It is used on
     * first setup, when the queue is cleared, and when an update arrives while no adapter is
     * attached.
     */
    private void resetAdapter() {
        recreateAdapter();
        mRecyclerView.setAdapter(mVideosAdapter);
    }

    @Override
    public void setSimulateLandscape(boolean simulateLandscape) {
        this.simulateLandscape = simulateLandscape;
    }

    @Override
    public boolean isLandscape() {
        return simulateLandscape || Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
    }

    @Override
    public void onStart() {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onStart();

        DPLog.it(LogTags.LIFECYCLE, "onStart [%s]", DPLog.asString(this));

        if (mCallbacks != null) {
            mCallbacks.onPlaybackStateUpdateNeeded();
        }

        if (mVideosAdapter != null) {
            mVideosAdapter.notifyItemRangeChanged(0, mVideosAdapter.getItemCount());
        }
        if (isLandscape()) {
            mCallbacks.onVideoFragmentStarted();
        }
    }

    @Override
    public void onResume() {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onResume();
        if (mCallbacks != null) {
            mCallbacks.onResumeNeeded();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SHARE_VIDEO_KEY, mShareVideo);
    }

    @Override
    public void onPause() {
        super.onPause();
        DPLog.it(LogTags.LIFECYCLE, "onPause [%s]", DPLog.asString(this));
        if (isLandscape()) {
            landscapeBehavior.onPauseBehavior();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DPLog.it(LogTags.LIFECYCLE, "onStop [%s]", DPLog.asString(this));
    }

    @Override
    public void onDetach() {
        DPLog.it(LogTags.LIFECYCLE, "onDetach [%s]", DPLog.asString(this));
        super.onDetach();
        mCallbacks = null;
        mOnMoreVideosNeededListener = null;
        if (isLandscape()) {
            landscapeBehavior.onDetachBehavior();
        }
    }

    /**
     * Returns null when detached. The cast assumes the host is a MainActivity.
     */
    protected PlaybackManager getPlaybackManager() {
        MainActivity activity = (MainActivity) getActivity();
        return activity != null ? activity.getPlaybackManager() : null;
    }

    protected PlaybackDestination getPlaybackDestination() {
        return mPlaybackRepository.getPlaybackDestination().getValue();
    }

    protected String getCastingDeviceName() {
        PlaybackManager playbackManager = getPlaybackManager();
        return playbackManager != null ? playbackManager.getCastingDeviceName() : null;
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        mKeepScreenOn = keepScreenOn;
        applyKeepScreenOn();
    }

    /**
     * The flag is set on the current surface view itself. With no current holder the call is
     * skipped, and the adapter calls it again once a holder is set.
     */
    protected void applyKeepScreenOn() {
        View currentView = getCurrentVideoView();
        if (currentView != null) {
            DPLog.it(LogTags.PLAYBACK, "Keep screen on: [%s]", mKeepScreenOn);
            currentView.setKeepScreenOn(mKeepScreenOn);
        }
    }

    @Override
    public void setAdsMode(boolean isAdsMode) {
        mIsAdsMode = isAdsMode;
        if (isAdded()) {
            onAdsModeChanged();
        }
    }

    @Override
    public void setLoadingProgressVisible(boolean visible, boolean visibleOverScreen) {
        if (visible) {
            showItemLoadingProgress(visibleOverScreen);
        } else {
            hideItemLoadingProgress();
        }
    }

    /**
     * Unless the progress is meant to sit over the whole screen, the timeline is hidden to make
     * room for it. Landscape fades the spinner in, while portrait shows it straight away.
     */
    private void showItemLoadingProgress(boolean visibleOverScreen) {
        if (mCurrentVideoViewHolder != null && !visibleOverScreen) {
            mCurrentVideoViewHolder.timeline.setVisibility(View.INVISIBLE);
        }
        if (isLandscape()) {
            VideoViewHolder viewHolder = mCurrentVideoViewHolder;
            if (viewHolder != null) {
                AnimUtil.showWithFade(viewHolder.progress);
            }
        } else {
            VideoViewHolder viewHolder = mCurrentVideoViewHolder;
            if (viewHolder != null) {
                viewHolder.progress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides both the screen-level loading view and the current item's spinner.
     */
    private void hideItemLoadingProgress() {
        hideLoadingProgress();
        if (mCurrentVideoViewHolder != null) {
            mCurrentVideoViewHolder.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideosUpdate(int positionStart, int itemCount, int scrollPosition) {
        if (isAdded()) {
            boolean itemsChanged = (positionStart == 0);

            if (mVideosAdapter != null && mRecyclerView.getAdapter() != null && !itemsChanged) {
                mVideosAdapter.notifyItemRangeChanged(positionStart, itemCount);
            } else {

                if (mVideosAdapter != null && mRecyclerView.getAdapter() != null) {
                    mVideosAdapter.notifyDataSetChanged();
                } else {
                    resetAdapter();
                }
                postScrollToPosition(scrollPosition, ScrollType.BASE);
                requireMoreVideosIfNeeded(scrollPosition);
            }

            mEmptyView.setVisibility(mVideosAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

            hideLoadingProgress();

            PlaybackManager playbackManager = getPlaybackManager();

            if (playbackManager != null) {
                refreshPositionWithDuration(
                        playbackManager.getCurrentPosition(),
                        playbackManager.getCurrentDuration()
                );
            }
        } else {
            DPLog.w("Fragment not added");
        }
    }

    @Override
    public void forceScrollToCurrentPosition() {
        int position = mData.getCurrentVideoIndex();
        if (position >= 0) {
            scrollToPosition(position, ScrollType.FORCE);
        }
    }

    /**
     * A null show value toggles the controls, using the marker's visibility as the current state.
     * Nothing happens without a current holder.
     */
    public void changePlaybackVisibility(Boolean show, boolean animated) {
        if (mCurrentVideoViewHolder != null) {
            if (show == null) {
                show = mCurrentVideoViewHolder.marker.getVisibility() != View.VISIBLE;
            }

            mCurrentVideoViewHolder.changePlaybackVisibility(show, animated,
                mIsLiveEvent, isLandscape());
        }
    }

    private void scrollToPosition(int position, ScrollType scrollType) {
        // Every programmatic scroll sets this flag on the custom layout manager before it moves,
        // whichever scroll type follows.
        mLayoutManager.setIgnoreScrollRules(true);
        switch (scrollType) {
            case BASE:
                mRecyclerView.scrollToPosition(position);
                break;
            case SMOOTH:
                mRecyclerView.smoothScrollToPosition(position);
                break;
            case MANAGER:
                mLayoutManager.scrollToPosition(position);
                break;
            case FORCE:
                mSmoothScroller.setTargetPosition(position);
                mLayoutManager.startSmoothScroll(mSmoothScroller);
                break;
        }
    }

    /**
     * Posted so that it runs after any pending layout. Landscape scrolls straight to the position,
     * while portrait centres it, and there the scroll type only matters for position 0 or when no
     * child has been measured.
     */
    private void postScrollToPosition(int position, ScrollType scrollType) {
        if (isLandscape()) {
            mRecyclerView.post(() -> scrollToPosition(position, scrollType));
        } else {
            mRecyclerView.post(() -> centerVideo(position, scrollType));
        }
    }

    @Override
    public void updateCastingMessage(boolean casting) {
        if (mCurrentVideoViewHolder != null) {
            // The first argument is always true here, and the second carries the casting state.
            mCurrentVideoViewHolder.updateCastingMessage(true, casting);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackDestination playbackDestination, PlaybackState playbackState) {
        DPLog.d("Update for playback state [%s]", playbackState);
        if (mCurrentVideoViewHolder != null) {
            landscapeBehavior.setPlaybackState(playbackState);
            mCurrentVideoViewHolder.updateTogglePlaybackImage(playbackState.isPlaying());
        }
        if (isLandscape()) {
            VideoViewHolder viewHolder = getCurrentViewHolder();
            if (viewHolder != null) {
                viewHolder.updateThumbVisibility(playbackDestination, playbackState);
                if (playbackDestination != PlaybackDestination.LOCAL) {
                    hideItemLoadingProgress();
                }
            } else {
                DPLog.w("No view holder to update");
            }
        } else {
            if (mCurrentVideoViewHolder != null) {
                if (playbackDestination != PlaybackDestination.LOCAL) {
                    mCurrentVideoViewHolder.progress.setVisibility(View.GONE);
                    mCurrentVideoViewHolder.setVideoThumbVisibility(true);
                } else {
                    mCurrentVideoViewHolder.setVideoThumbVisibility(playbackState.isNotStarted());
                }
                if (!playbackState.isPlaying()) {
                    cancelHideTogglePlayback();
                }
                mShadeItemsRunnable.schedule(true);
            } else {
                DPLog.e("Current video view holder is null");
            }
        }
    }

    @Override
    public void onVideoPrepared() {
        if (mCurrentVideoViewHolder != null && mPlaybackRepository.isPlayingLocally()) {
            mCurrentVideoViewHolder.setVideoThumbVisibility(false);
        }
        if (isLandscape()) {
            landscapeBehavior.scheduleTutorialIfNeeded();
        }
    }

    @Override
    public void gotoVideo(int index) {
        postScrollToPosition(index, ScrollType.SMOOTH);
        if (!isLandscape()) {
            mForcedCurrentVideoIndex = index;
            mVideosAdapter.setShadeInactiveVideos(false);
            onCurrentVideoIndexChanged(mForcedCurrentVideoIndex);
            if (!mRecyclerView.isAnimating() && !mRecyclerView.isComputingLayout()) {
                mVideosAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onVideoCompleted() {
        VideoItem currentVideo = mData.getCurrentVideo();
        if (currentVideo != null) {
            if (mData.isEndOfQueue() || currentVideo.isLiveEvent()) {
                getActivity().onBackPressed();
            } else {
                int videoIndex = mData.getCurrentVideoIndex();
                int newVideoIndex = videoIndex + 1;
                DPLog.dt(LogTags.PLAYBACK, "Auto switch to item [%d]", newVideoIndex);
                gotoVideo(newVideoIndex);
            }
            hideSettingsDialog();
        }
    }

    /**
     * Both orientation variants of the action bar fragment are checked, since either one may have
     * opened the dialog.
     */
    private void hideSettingsDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            findAndHideSettingDialog(fragmentManager, "action_bar_land_fragment_tag");
            findAndHideSettingDialog(fragmentManager, "action_bar_port_fragment_tag");
        }
    }

    private void findAndHideSettingDialog(FragmentManager fragmentManager, String tag) {
        // The tagged fragment, when present, must be a BaseActionBarFragment because of the cast.
        BaseActionBarFragment fragment = (BaseActionBarFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragment.dismissSettingsDialog();
        }
    }

    @Override
    public VideoSurfaceView getCurrentVideoView() {
        return mCurrentVideoViewHolder != null ? mCurrentVideoViewHolder.videoSurface : null;
    }

    @Override
    public ViewGroup getCurrentAdsContainer() {
        return mCurrentVideoViewHolder != null ? mCurrentVideoViewHolder.adsContainer : null;
    }

    /**
     * Visible items are rebound with the ads-mode payload. In landscape, entering ads mode hides
     * and disables the controls, and leaving it re-enables them without animation.
     */
    public void onAdsModeChanged() {
        notifyVisibleItemsChanged(VideosAdapter.PAYLOAD_UPDATE_ADS_MODE);
        if (isLandscape()) {
            if (mIsAdsMode) {
                landscapeBehavior.setPlaybackControlsVisibility(false, false);
                disableVideoControls();
            } else {
                landscapeBehavior.enableVideoControlsBehavior(false);
            }
        }
    }

    /**
     * Assumes every item has the height of the first measured child, cached in mItemHeight. With
     * items 400 px tall, a 1600 px list and position 3: offset = 400 * 3 - (1600 - 400) / 2 = 600,
     * so with the list scrolled to 200 it scrolls by dy = 400. Position 0 simply scrolls to the
     * top.
     */
    private void centerVideo(int position, ScrollType centeredScroll) {
        if (position == RecyclerView.NO_POSITION
                || position > mRecyclerView.getAdapter().getItemCount()) {
            return;
        }

        DPLog.dtrace(4, "Centering video [%d]", position);

        if (position == 0) {
            scrollToPosition(0, centeredScroll);
            return;
        }

        if (mItemHeight <= 0) {
            // With no child laid out yet the height cannot be measured, so the list goes to the
            // top instead.
            View child = mRecyclerView.getChildAt(0);
            if (child != null) {
                mItemHeight = mRecyclerView.getChildAt(0).getMeasuredHeight();
            } else {
                scrollToPosition(0, centeredScroll);
                return;
            }
        }

        int scrollOffset = mRecyclerView.computeVerticalScrollOffset();
        int offset = mItemHeight * position - (mRecyclerView.getMeasuredHeight() - mItemHeight) / 2;

        int dy = offset - scrollOffset;

        DPLog.d("Current scroll position: [%d], item height: [%d], target offset [%d], dy=[%d]",
                scrollOffset, mItemHeight, offset, dy);

        mRecyclerView.smoothScrollBy(0, dy);
    }

    protected int getCurrentVideoIndex() {
        return mData.getCurrentVideoIndex();
    }

    /**
     * In portrait, an actual change resets the timeline to 0/0, stores the new index, re-shades
     * visible items, tells the host and may request more items. An unchanged index does none of
     * this. Landscape hands the whole change to the behaviour. Both paths report a selection to
     * the view model.
     */
    protected void onCurrentVideoIndexChanged(int viewIndex) {
        if (isLandscape()) {
            landscapeBehavior.onCurrentVideoIndexChanged(viewIndex, false);
        } else {
            int currentVideoIndex = getCurrentVideoIndex();
            DPLog.dt(LogTags.PLAYBACK, "Change current video index: %s -> %s", currentVideoIndex, viewIndex);
            if (currentVideoIndex != viewIndex) {
                refreshPositionWithDuration(0L, 0L);
                mData.setCurrentVideoIndex(viewIndex);
                notifyVisibleItemsChanged(VideosAdapter.PAYLOAD_UPDATE_SHADE_AND_PLAYBACK);
                if (mCallbacks != null) {
                    mCallbacks.onCurrentVideoChanged(viewIndex);
                }
                requireMoreVideosIfNeeded(viewIndex);
            }
        }
        mPlaybackControlsViewModel.onVideoSelected();
    }

    /**
     * Only channels that are not movies load more items. The threshold is 10 from the end: with 50
     * items, index 41 (> 40) triggers a load and index 40 does not.
     */
    private void requireMoreVideosIfNeeded(int videoIndex) {
        if (mOnMoreVideosNeededListener != null && mData.isChannelSelected() && !mData.isMovieSelected()) {
            if (videoIndex > mVideosAdapter.getItemCount() - 10) {
                mOnMoreVideosNeededListener.onMoreVideosNeeded();
            }
        }
    }

    /**
     * The range starts at the first visible position and covers the attached children.
     * Notifications are skipped while the RecyclerView is computing layout or animating, because
     * RecyclerView rejects adapter notifications during layout.
     */
    protected void notifyVisibleItemsChanged(String payload) {
        if (mLayoutManager != null && mRecyclerView != null) {
            int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
            int lastPosition = firstPosition + mRecyclerView.getChildCount();
            DPLog.d("Visible items: (%d - %d), payload [%s]", firstPosition, lastPosition, payload);
            if (!mRecyclerView.isComputingLayout() && !mRecyclerView.isAnimating()) {
                mVideosAdapter.notifyItemRangeChanged(firstPosition, lastPosition - firstPosition + 1, payload);
            }
        }
    }

    /**
     * Sends a like or dislike. Failures are only logged, and the item is not updated here.
     */
    private void rate(VideoItem item, boolean liked, VideoViewHolder videoHolder) {
        disposeOnDetach(mDataRepository.changeRate(item, true, liked)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            if (!response.isSuccess()) {
                                DPLog.e("Cannot rate");
                            }
                        },
                        error -> DPLog.e(error)
                ));
    }

    /**
     * Chooses the item that most fills the leading edge. If the first visible item (say 4) has top
     * -150 and bottom 250, the top index becomes 5, but because 150 is not greater than 250, item
     * 4 is returned unless 5 is already current. With top -300 and bottom 100, item 5 wins. A
     * pending forced index is returned while it matches and is dropped as soon as it does not.
     */
    protected int getCurrentViewIndex() {
        int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
        View view = mRecyclerView.getChildAt(0);
        if (view == null) {
            DPLog.w("First item in RecyclerView is null");
        }
        int topY = view == null ? 0 : view.getTop();
        int bottomY = view == null ? 0 : view.getBottom();
        int topIndex = topY < 0 ? firstPosition + 1 : firstPosition;

        if (mForcedCurrentVideoIndex != INDEX_NONE) {
            if (topIndex == mForcedCurrentVideoIndex) {
                return mForcedCurrentVideoIndex;
            } else {
                mForcedCurrentVideoIndex = INDEX_NONE;
            }
        }

        int currentVideoIndex = getCurrentVideoIndex();
        if (topIndex == currentVideoIndex) {
            return topIndex;
        }

        return Math.abs(topY) > Math.abs(bottomY) ? topIndex : firstPosition;
    }

    /**
     * Removes any pending toggle-hiding callback and forgets it, so it cannot run later.
     */
    private void cancelHideTogglePlayback() {
        if (mHidePlaybackToggleRunnable != null) {
            mHandler.removeCallbacks(mHidePlaybackToggleRunnable);
            mHidePlaybackToggleRunnable = null;
        }
    }

    public VideoViewHolder getCurrentViewHolder() {
        return mCurrentVideoViewHolder;
    }

    /**
     * The layout manager is told whether the loaded channel is a movie or a series. Without an
     * adapter, data or channel, the flag is false.
     */
    private void checkVideoContentType() {
        if (mVideosAdapter != null && mVideosAdapter.getData() != null
                && mVideosAdapter.getData().getChannel() != null
                && (mVideosAdapter.getData().getChannel().isMovie() || mVideosAdapter.getData().getChannel().isSeries())) {
            mLayoutManager.setContentMovieOrSeries(true);
        } else {
            mLayoutManager.setContentMovieOrSeries(false);
        }
    }

    /**
     * The old adapter's callbacks are cleared before it is replaced. The new adapter is an
     * anonymous subclass whose overrides route every binding need (data, current holder, clicks,
     * rating, info fetches, live chat) back into this fragment.
     */
    private void recreateAdapter() {
        if (mVideosAdapter != null) {
            mVideosAdapter.clearCallbacks();
        }

        RateCallbacks rateCallbacks = new RateCallbacks() {
            @Override
            public void showWelcomeScreen() {
                WelcomeActivity.showWelcome(getActivity(), "rate");
            }

            @Override
            public void rate(VideoItem item, boolean liked, VideoViewHolder videoHolder) {
                VideosFragment.this.rate(item, liked, videoHolder);
            }

            @Override
            public void unrate(VideoItem item) {
                VideosFragment.this.unrate(item);
            }
        };

        VideoViewCallbacks videoViewCallbacks = new VideoViewCallbacks() {
            @Override
            public int getVideoHeight() {
                return mVideoHeight;
            }

            @Override
            public boolean isLive() {
                return mIsLiveEvent;
            }

            @Override
            public int getCurrentVideoIndex() {
                return mData.getCurrentVideoIndex();
            }

            @Override
            public String getCastingDeviceName() {
                return VideosFragment.this.getCastingDeviceName();
            }

            @Override
            public void onVideoUpdated() {
                VideosFragment.this.onVideoUpdated();
            }
        };

        mVideosAdapter = new VideosAdapter(rateCallbacks, videoViewCallbacks) {

            // Adapter position whose attached view owns the live chat fragment. Only one is
            // tracked at a time, and NO_POSITION means none.
            private int activeLivePosition = RecyclerView.NO_POSITION;

            @Override
            protected void onStartTrackingTouch() {
                // While the seek bar is being dragged, the controls cannot auto-hide. Hiding is
                // unlocked when the drag ends.
                mPlaybackControlsViewModel.lockHiding();
            }

            @Override
            protected void onStopTrackingTouch() {
                mPlaybackControlsViewModel.unlockHiding();
            }

            @Override
            public void shareVideo(VideoItem item) {
                VideosFragment.this.shareVideo(item);
            }

            @Override
            public DataProvider getData() {
                return mData;
            }

            @Override
            public boolean isAdsMode() {
                return VideosFragment.this.isAdsMode();
            }

            @Override
            public void sendVideoSurfaceUpdate(int viewIndex, VideoSurfaceView videoSurface) {
                if (mCallbacks != null) {
                    mCallbacks.onVideoSurfaceUpdate(viewIndex, videoSurface);
                }
            }

            @Override
            public void applyKeepScreenOn() {
                VideosFragment.this.applyKeepScreenOn();
            }

            @Override
            public void requestVideoInfoIfNeeded(int index, IBindVideoItemFunction function) {
                // Same rule as the fragment's requestVideoInfoIfNeeded: fetch only items that need
                // details and are not already loading.
                VideoItem item = mData.getQueuedVideo(index);
                if (item != null && item.needInfo()) {
                    String uid = item.getUid();
                    if (!mLoadingVideoUids.contains(uid)) {
                        VideosFragment.this.requestVideo(index, function, uid);
                    }
                }
            }

            @Override
            public boolean isShowChannelThumbnails() {
                return mShowChannelThumbnails;
            }

            @Override
            public VideoViewHolder getCurrentVideoViewHolder() {
                return mCurrentVideoViewHolder;
            }

            @Override
            public void setCurrentVideoViewHolder(VideoViewHolder videoViewHolder) {
                mCurrentVideoViewHolder = videoViewHolder;
            }

            @Override
            public void fetchRating(VideoItem item, VideoViewHolder videoHolder, int adapterPosition) {
                // Ratings are fetched only for logged-in users. When the result arrives, the
                // position is checked against the current item count, so a shrunk list is not
                // notified out of range.
                if (mSession.isLoggedIn()) {
                    VideosFragment.this.disposeOnDetach(mDataRepository.fillRating(item)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    response -> {
                                        if (adapterPosition < getItemCount()) {
                                            notifyItemChanged(adapterPosition, PAYLOAD_UPDATE_RATE);
                                        }
                                    },
                                    error -> DPLog.e(error)
                            ));
                }
            }

            @Override
            public Callbacks getCallbacks() {
                return mCallbacks;
            }

            @Override
            public void onTogglePlaybackClicked() {
                VideosFragment.this.onTogglePlaybackClicked();
            }

            @Override
            public void onVideoContainerClicked() {
                VideosFragment.this.onVideoContainerClicked();
            }

            @Override
            public View.OnClickListener onInactiveAreaClickListener() {
                // Tapping outside the active item scrolls the current item back into the centre.
                return v -> centerVideo(VideosFragment.this.getCurrentVideoIndex(), ScrollType.SMOOTH);
            }

            @Override
            public View.OnClickListener onGoToVideoClickListener(int viewIndex) {
                return view -> VideosFragment.this.gotoVideo(viewIndex);
            }

            @Override
            public View.OnClickListener onInfoClicked(int adapterPosition, VideoItem videoItem) {
                // The playlist and channel are read when the listener is created, and the playlist
                // is used when one is set.
                Playlist playlist = mData.getPlaylist();
                Channel channel = mData.getChannel();
                return v -> mVideosScreenController.onVideoInfoClicked(playlist == null ? channel : playlist, videoItem);
            }

            @Override
            public boolean isPreparing() {
                return mPlaybackRepository.getPlaybackState().getValue() == PlaybackState.PREPARING;
            }

            @Override
            public void bindLandscapeItem(VideoItem videoItem, VideoViewHolder videoHolder, int adapterPosition) {
                VideosFragment.this.bindLandscapeItem(videoItem, videoHolder, adapterPosition);
            }

            @Override
            protected boolean isFragmentActive() {
                return VideosFragment.this.isActive();
            }

            @Override
            protected void onLiveChatClick() {
                VideosFragment.this.liveChatChange();
            }

            @Override
            public void onViewAttachedToWindow(VideoViewHolder holder) {
                super.onViewAttachedToWindow(holder);

                int position = holder.getAdapterPosition();
                if (position >= 0) {
                    VideoItem item = mData.getQueuedVideo(position);
                    VideoItem currentVideo = mData.getCurrentVideo();
                    if (activeLivePosition == RecyclerView.NO_POSITION
                            && item != null
                            && item == currentVideo && item.isLiveEvent()) {
                        activeLivePosition = position;
                        String channelId = ChatApiFactory.createChannel(mData.getCurrentVideo());
                        addLiveChatFragment(channelId);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(VideoViewHolder holder) {
                super.onViewDetachedFromWindow(holder);
                int position = holder.getAdapterPosition();
                if (position == activeLivePosition) {
                    activeLivePosition = RecyclerView.NO_POSITION;
                    removeLiveChatFragment();
                }
            }

        };
    }

    private Fragment getLiveFragment() {
        return getChildFragmentManager().findFragmentByTag(LIVE_CHAT_FRAGMENT_KEY);
    }

    /**
     * Toggles the chat. While it is shown, the activity's assistActivity is disabled, and it is
     * enabled again when the chat hides. The chat fragment is given the current item's height as
     * its content height.
     */
    private void liveChatChange() {
        int height = mCurrentVideoViewHolder.itemView.getHeight();
        boolean needShow = liveChatContainer.getVisibility() != View.VISIBLE;
        liveChatContainer.setVisibility(needShow ? View.VISIBLE : View.INVISIBLE);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.assistActivity.setEnabled(!needShow);
        }
        Fragment liveFragment = getLiveFragment();
        if (liveFragment instanceof ChatFragment) {
            ((ChatFragment) liveFragment).setContentHeight(height);
        }
    }

    @Override
    public boolean hideLiveChatIfNeed() {
        if (liveChatContainer.getVisibility() == View.VISIBLE) {
            liveChatChange();
            return true;
        }
        return false;
    }

    @Override
    public void onAuthSuccess() {
        Fragment fragment = getLiveFragment();
        fragment.onActivityResult(MainActivity.REQUEST_AUTH, Activity.RESULT_OK, null);
    }

    @Override
    public void showLiveChat() {
        VideoItem currentVideo = mData.getCurrentVideo();
        if (AppSettings.isPubNubEnabled() && currentVideo != null && currentVideo.isLiveEvent()) {
            if(liveChatContainer.getVisibility() != View.VISIBLE && !isLandscape()) {
                liveChatChange();
            }
        }
    }

    @Override
    public void showLiveChatIfNeed() {
        VideoItem currentVideo = mData.getCurrentVideo();
        if (AppSettings.isPubNubEnabled() && currentVideo != null && currentVideo.isLiveEvent()) {
            if(liveChatContainer.getVisibility() != View.VISIBLE) {
                liveChatChange();
            }
        }
    }

    @Override
    public void showSystemUiIfNeed(Window window) {
        VideoItem currentVideo = mData.getCurrentVideo();
        if (currentVideo != null && currentVideo.isLiveEvent()) {
            WindowUtil.showSystemUi(window);
        }
    }

    @Override
    public boolean isCurrentLiveEvent() {
        VideoItem currentVideo = mData.getCurrentVideo();
        return currentVideo != null && currentVideo.isLiveEvent();
    }

    /**
     * Skips the transaction when a tagged chat fragment is already added, which prevents duplicate
     * chats.
     */
    private void addLiveChatFragment(String channelId) {
        Fragment fragment = getLiveFragment();
        if (fragment == null || !fragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .add(liveChatContainer.getId(), ChatFragment.newInstance(channelId),
                            LIVE_CHAT_FRAGMENT_KEY)
                    .commit();
        }
    }

    private void removeLiveChatFragment() {
        Fragment fragment = getLiveFragment();
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * The UID is marked before the request so concurrent binds skip it. On success, the queue
     * entry at the index is replaced, the optional bind function applies the details, and the mark
     * is removed. An error only removes the mark, so a later bind can try again.
     */
    private void requestVideo(int index, IBindVideoItemFunction function, String uid) {
        mLoadingVideoUids.add(uid);
        disposeOnDetach(mDataRepository.getVideo(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        videoItem -> {
                            mData.updateVideoInfo(index, videoItem);
                            if (function != null) {
                                function.bind(videoItem);
                            }
                            mLoadingVideoUids.remove(uid);
                        },
                        error -> {
                            mLoadingVideoUids.remove(uid);
                        }
                ));
    }

    /**
     * Active means attached and with a visible container. It gates scroll handling, rotation
     * re-sync and the adapter's isFragmentActive.
     */
    public boolean isActive() {
        return isAdded() && getContainerVisibility();
    }

    protected void sendVideoSurfaceUpdate(int adapterPosition, VideoSurfaceView videoSurface) {
        if (mCallbacks != null) {
            mCallbacks.onVideoSurfaceUpdate(adapterPosition, videoSurface);
        }
    }

    @Override
    public void onOverlayOpened() {
        if (isLandscape()) {
            DPLog.checkpoint(LogTags.LIFECYCLE);
            landscapeBehavior.cancelTutorial();
        }
    }

    @Override
    public void onOverlayClosed() {
        if (isLandscape()) {
            DPLog.checkpoint(LogTags.LIFECYCLE);
            landscapeBehavior.scheduleTutorialIfNeeded();
        }
    }

    @Override
    protected View getLoadingProgressView() {
        return mLoadingView;
    }

    /**
     * Any landscape tutorial is cancelled before the host is asked to pause.
     */
    protected void requestAutoPause() {
        if (isLandscape()) {
            landscapeBehavior.cancelTutorial();
        }
        if (mCallbacks != null) {
            mCallbacks.onAutoPauseNeeded();
        }
    }

    protected void onResumeNeeded() {
        if (mCallbacks != null) {
            mCallbacks.onResumeNeeded();
        }
    }

    /**
     * Null when the host is not a MainActivity.
     */
    protected PlaybackState getPlaybackState() {
        FragmentActivity activity = getActivity();
        return activity instanceof MainActivity ? ((MainActivity) activity).getPlaybackState() : null;
    }

    protected String getCurrentVideoUid() {
        return (mData == null || mData.getCurrentVideo() == null) ? null :
                mData.getCurrentVideo().getUid();
    }

    protected String getUserId() {
        return mSession.getUserId();
    }

    protected boolean isLoggedIn() {
        return mSession.isLoggedIn();
    }

    /**
     * Integer division truncates to whole seconds: 1999 ms becomes 1, while timelineToMillis turns
     * 90 back into 90000.
     */
    protected int millisToTimeline(long millis) {
        return (int) (millis / TIMELINE_FACTOR);
    }

    protected int timelineToMillis(int timeline) {
        return timeline * TIMELINE_FACTOR;
    }

    protected void setTimelineMax(SeekBar timeline, long duration) {
        if (timeline != null) {
            timeline.setMax(millisToTimeline(duration));
        }
    }

    /**
     * Pushes the position into the timeline stream, and in landscape also passes it to the
     * behaviour.
     */
    @Override
    public void refreshPosition(long positionMillis) {
        DPLog.d("Refresh timeline block: refreshPosition " + positionMillis);
        mPositionSubject.onNext(positionMillis);
        if (isLandscape()) {
            landscapeBehavior.updateByVideoPosition(positionMillis);
        }
    }

    @Override
    public void refreshDuration(long duration) {
        DPLog.d("Refresh timeline block: refreshDuration " + duration);
        mDurationSubject.onNext(duration);
    }

    @Override
    public void refreshPositionWithDuration(long positionMillis, long durationMillis) {
        DPLog.d("Refresh timeline block: refreshPositionWithDuration " + positionMillis + " " + durationMillis);
        mDurationSubject.onNext(durationMillis);
        mPositionSubject.onNext(positionMillis);
    }

    /**
     * Renders on the main thread whenever either stream emits a new distinct value. Because both
     * subjects have a starting value, combineLatest emits at once on subscription.
     */
    public void observeTimelineBlock() {
        disposeOnDetach(Observable.combineLatest(
                mPositionSubject.distinctUntilChanged(),
                mDurationSubject.distinctUntilChanged(),
                Pair::new
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(pair ->
                refreshTimelineBlock(pair.first, pair.second)));
    }

    /**
     * Redraws with the last known values without waiting for an emission, for example after a
     * rotation has swapped the current holder.
     */
    private void refreshTimelineBlock() {
        refreshTimelineBlock(
                mPositionSubject.getValue(),
                mDurationSubject.getValue()
        );
    }

    /**
     * Needs the time text, seek bar and forward button of the current holder, and otherwise does
     * nothing. A live event shows the live label. Outside IDLE and PREPARING, with a positive
     * duration, a position of 65000 and duration of 300000 set progress 65 of 300 and a formatted
     * text. Any other case hides the playback controls.
     */
    private void refreshTimelineBlock(long position, long duration) {
        PlaybackState playbackState = getPlaybackState();

        TextView timeText = mCurrentVideoViewHolder != null ?
            mCurrentVideoViewHolder.timeText : null;
        SeekBar timeline = mCurrentVideoViewHolder != null ?
            mCurrentVideoViewHolder.timeline : null;
        ImageView forwardButton = mCurrentVideoViewHolder != null ?
            mCurrentVideoViewHolder.forward15Button : null;

        if (timeText != null && timeline != null && forwardButton != null) {
            DPLog.d("Refresh timeline block: %s from %s ms, playback state [%s]",
                    position, duration, playbackState);

            if (mIsLiveEvent) {
                timeText.setText(R.string.live);
                forwardButton.setVisibility(View.GONE);
            } else if (!playbackState.isOneOf(PlaybackState.IDLE, PlaybackState.PREPARING) &&
                    duration > 0) {
                timeline.setProgress(millisToTimeline(position));
                timeline.setMax(millisToTimeline(duration));

                String position_s = FormatUtil.formatTimeInMs(position);
                String duration_s = FormatUtil.formatTimeInMs(duration);

                ViewUtil.showHtmlText(timeText, String.format(mVideoTimeFormat, position_s, duration_s));
            }
            else {
                changePlaybackVisibility(false, false);
            }
        }
    }

    /**
     * Sends a rate change with the first flag set to false. As with rate, failures are only
     * logged.
     */
    protected void unrate(VideoItem item) {
        disposeOnDetach(mDataRepository.changeRate(item, false, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            if (!response.isSuccess()) {
                                DPLog.e("Cannot rate");
                            }
                        },
                        error -> DPLog.e(error)
                ));
    }

    /**
     * Keeps the item until the parental gate answers, because the share runs only in
     * onParentalGateCompleted. It is also kept across recreation through the saved state.
     */
    protected void shareVideo(VideoItem item) {
        mShareVideo = item;
        this.requestAutoPause();
        openParentalGateScreen(SHARE_VIDEO_REQUEST);
    }

    /**
     * Both a share URL and a group tag are required, and a toast is shown if either is empty.
     * Otherwise the shortened-URL share runs with the loading view shown until it completes or
     * fails. The analytics event prefers the channel over the playlist.
     */
    private void doShareVideo(VideoItem item) {
        String shareVideoUrl = mData.getShareVideoUrl(getResources(), item);
        if (TextUtils.isEmpty(shareVideoUrl)) {
            AlertHelper.toast(getActivity(), R.string.share_error);
            return;
        }

        String currentGroupTag = mData.getCurrentGroupTag();
        if (TextUtils.isEmpty(currentGroupTag)) {
            AlertHelper.toast(getActivity(), R.string.share_error);
            return;
        }

        this.requestAutoPause();
        showLoadingProgress();
        String shareSubject = getString(R.string.share_video_text_format, currentGroupTag,
                getString(R.string.app_name), getString(R.string.share_app_url));

        disposeOnDetach(new ShareUrlHelper().shareShortenedUrl(getActivity(), MainActivity.REQUEST_SHARE, shareVideoUrl, shareSubject)
                .subscribe(shortUrl -> hideLoadingProgress(), error -> {
                    hideLoadingProgress();
                    DPLog.e(error);
                }));

        VideoGroup channel = mData.getChannel();
        AnalyticsHelper.shareEvent(channel != null ? channel : mData.getPlaylist(), null, ShareType.VIDEO,
                item);
    }

    /**
     * Fetches details only for an item that reports needing them and is not already loading.
     */
    protected void requestVideoInfoIfNeeded(int index, IBindVideoItemFunction bindVideoItemFunction) {
        VideoItem item = mData.getQueuedVideo(index);
        if (item != null && item.needInfo()) {
            String uid = item.getUid();
            if (!mLoadingVideoUids.contains(uid)) {
                requestVideo(index, bindVideoItemFunction, uid);
            }
        }
    }

    @Override
    public void onQueueCleared() {
        resetAdapter();
        landscapeBehavior.onQueueCleared();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        AppManager.getPlaybackInfoState().setVisibility(isVisible);
        mPlaybackControlsViewModel.setVideosScreenVisibility(isVisible);
    }

    /**
     * Shades or un-shades inactive items on the handler, either after SHADE_INTERVAL or on the
     * next loop. One instance is shared, so scheduling again replaces any pending run.
     */
    public class ShadeItemsRunnable implements Runnable {

        /**
         * Value the next run applies to the adapter. It can differ from the adapter's current
         * state while a run is pending.
         */
        private boolean mShadeInactiveVideos = true;

        /**
         * When the adapter already shows the requested state, nothing is scheduled and any pending
         * run is left alone. Otherwise the pending run is cancelled and the value applies after
         * SHADE_INTERVAL (5 s).
         */
        public void schedule(boolean shadeInactiveVideos) {

            if (shadeInactiveVideos == mVideosAdapter.areInactiveVideosShaded()) {
                DPLog.v("Shading inactive videos is already set to [%b]", shadeInactiveVideos);
                return;
            }

            cancel();
            DPLog.v("Schedule shade inactive videos: [%b], now [%b]",
                    shadeInactiveVideos, mShadeInactiveVideos);
            mShadeInactiveVideos = shadeInactiveVideos;

            mHandler.postDelayed(this, SHADE_INTERVAL);
        }

        private void cancel() {
            DPLog.v("Cancel schedule shade inactive videos");
            mHandler.removeCallbacks(this);
        }

        /**
         * Does nothing when the pending value already matches. Shading is never switched on this
         * way in landscape. Otherwise any delayed run is replaced by an immediate post.
         */
        public void applyShadeNow(boolean shadeInactiveVideos) {
            if (mShadeInactiveVideos != shadeInactiveVideos) {
                if (shadeInactiveVideos && isLandscape()) {
                    return;
                }
                DPLog.v("applyShadeNow: [%b]", shadeInactiveVideos);
                mShadeInactiveVideos = shadeInactiveVideos;
                cancel();
                mHandler.post(this);
            }
        }

        @Override
        public void run() {
            mVideosAdapter.setShadeInactiveVideos(mShadeInactiveVideos);
            notifyVisibleItemsChanged(VideosAdapter.PAYLOAD_UPDATE_SHADE);
        }
    }
}
