/*
 * Hosts the phone's side menu, action bars, routed screens, search and video feed, with a
 * NavigationViewModel stack deciding which containers show; applyNavigationState turns the top
 * state into visibility and into pausing or resuming playback. Selections from the menu, search,
 * the selection view model and deep-link intents all reach playChannel, which fills the shared
 * DataProvider queue and calls playCurrentVideo. That prepares the item, initPlayer hands it to
 * PlaybackManager and bindPlayer wires the local player's events back here, while ads manager
 * states pause and resume the content around ads. The fragment back stack is mirrored into
 * navigation states by onBackStackChanged.
 */
package co.cytero.videoapp;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.ExceptionType;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.LoadUrlException;
import co.cytero.common.data.PrepareManager;
import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.api.billingV2.IBilling;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.api.model.Moment;
import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.progress.IProgressState;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.ads.AdsState;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.ads.UIEvent;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.playback.PlaybackDestination;
import co.cytero.videoapp.playback.PlaybackManager;
import co.cytero.videoapp.playback.belsario.BelsarioHelper;
import co.cytero.videoapp.playback.local.CyteroLocalPlayer;
import co.cytero.videoapp.repositories.IPlaybackRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.MainRouter;
import co.cytero.videoapp.ui.MainRouterMobileImpl;
import co.cytero.videoapp.ui.IRouter;
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment;
import co.cytero.videoapp.ui.event.ChannelSelectedListener;
import co.cytero.videoapp.ui.event.OnMoreVideosNeededListener;
import co.cytero.videoapp.ui.event.TutorialNeededListener;
import co.cytero.videoapp.ui.fragment.AddMomentFragment;
import co.cytero.videoapp.ui.fragment.BaseActionBarFragment;
import co.cytero.videoapp.ui.fragment.BaseOverlayFragment;
import co.cytero.videoapp.ui.fragment.LandscapeActionBarFragment;
import co.cytero.videoapp.ui.fragment.LeftMenuFragment;
import co.cytero.videoapp.ui.fragment.MoviesGridFragment;
import co.cytero.videoapp.ui.fragment.PortraitActionBarFragment;
import co.cytero.videoapp.ui.fragment.ShareMomentFragment;
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment;
import co.cytero.videoapp.ui.fragment.directory.DirectoryFragment;
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment;
import co.cytero.videoapp.ui.fragment.epg.EpgFragment;
import co.cytero.videoapp.ui.fragment.subscriptions.ConfirmSubscriptionFragment;
import co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment;
import co.cytero.videoapp.ui.fragment.videos.Callbacks;
import co.cytero.videoapp.ui.fragment.videos.LandscapeCallbacks;
import co.cytero.videoapp.ui.fragment.videos.VideosFragment;
import co.cytero.videoapp.ui.fragment.videos.adapter.VideoViewHolder;
import co.cytero.videoapp.ui.liveevent.inactive.LiveEventInactiveFragment;
import co.cytero.videoapp.ui.liveevent.info.LiveEventInfoFragment;
import co.cytero.videoapp.ui.parental.gate.ParentalGateActivity;
import co.cytero.videoapp.ui.userinfo.view.UserInfoFragment;
import co.cytero.videoapp.ui.util.AndroidBug5497Workaround;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem;
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel;
import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;
import co.cytero.videoapp.ui.viewmodel.search.SearchState;
import co.cytero.videoapp.util.PlaybackState;
import co.cytero.videoapp.util.RateUsManager;
import co.cytero.videoapp.util.ShareUrlHelper;
import co.cytero.videoapp.viewmodels.ToolbarViewModel;
import co.cytero.videoapp.viewmodels.VideosViewModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import javax.inject.Inject;

/**
 * The phone's main screen: side menu, action bars, the content overlays, search and the video
 * feed, whose playback it drives through PlaybackManager and the ads manager.
 */
public class MainActivity extends ParentalGateActivity implements LeftMenuFragment.Callbacks,
        TutorialNeededListener, ChannelSelectedListener, OnMoreVideosNeededListener, Callbacks,
        LandscapeCallbacks, BaseOverlayFragment.OverlayCallbacks, PlaybackManager.Listener,
        IRouter.Owner {

    /**
     * Tags let getActionBars find both bars again after recreation, when onCreate adds no
     * fragments.
     */
    private static final String TAG_AB_PORT = "action_bar_port_fragment_tag";
    private static final String TAG_AB_LAND = "action_bar_land_fragment_tag";
    private static final String TAG_DIALOG = "overlay_dialog";
    /**
     * Bundle keys for the local player's saved state and the DataProvider snapshot, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_PLAYER_STATE = "player_state";
    private static final String KEY_DATA = "data";
    /**
     * Back stack entry name that onBackStackChanged treats as the parental gate, whose entry
     * pushes no navigation state.
     */
    private static final String GATE_BACK_STACK = "parental_gate_back_stack";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and the share
     * and share-moment results take the same branch.
     */
    public static final int REQUEST_SHARE_MOMENT = 1082;
    public static final int REQUEST_SHARE = 1083;
    public static final int REQUEST_AUTH = 1086;
    public static final int REQUEST_RATE = 1088;
    public static final int REQUEST_WELCOME = 1090;
    public static final int REQUEST_SUBSCRIPTIONS = 1091;
    public static final int REQUEST_INFO = 1095;
    /**
     * Request code for the movie info share behind the parental gate; onParentalGateCompleted
     * sends this code to MovieInfoFragment and every other code to the feed.
     */
    private static final int GATE_MOVIE_INFO_SHARE = 5001;

    /**
     * Container views whose visibility applyOrientation and applyNavigationState set; they must be
     * non-null by the time onCreate reaches applyOrientation.
     */
    View contentView;
    FrameLayout mOverlayContainer;
    View mSearchContainer;
    View mShadeView;
    View mVideosContainer;
    View actionBarPortraitContainer;
    View actionBarLandscapeContainer;
    View loadingView;

    /**
     * Injected in onCreate through the app component; every use, starting with mBilling.onCreate,
     * comes after that call.
     */
    @Inject
    IAdsManager mAdsManager;
    @Inject
    ISearchRepository searchRepository;
    @Inject
    IHistoryProgressRepository historyProgressRepository;
    @Inject
    ICacheRepository mCacheRepository;
    @Inject
    IDataRepository mDataRepository;
    @Inject
    PrepareManager mPrepareManager;
    @Inject
    IPlaybackRepository mPlaybackRepository;
    @Inject
    IBilling mBilling;

    public AndroidBug5497Workaround assistActivity;

    private PlaybackManager mPlaybackManager;
    private MainRouter mRouter;
    private RateUsManager mRateUsManager;
    private NavigationViewModel mNavigationViewModel;
    private VideosViewModel mVideosViewModel;
    /**
     * The shared DataProvider instance holds the queue, current index, channel, playlist and
     * series that nearly every method here reads; this activity writes it and restores it from the
     * saved state.
     */
    private final DataProvider mData = DataProvider.getInstance();
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Pending prepare of the current video, disposed before each new prepare so a late result for
     * an earlier video cannot init the player.
     */
    private Disposable mPrepareDisposable;
    /**
     * Subscription to the channel's item loads; stopVideos disposes it before playChannel assigns
     * a new one.
     */
    private Disposable mChannelItemsDisposable;
    /**
     * Surface the feed reported for the current index; null until onVideoSurfaceUpdate sets it,
     * and reset when the current video changes or playback stops.
     */
    private VideoSurfaceView mVideoSurface;
    /**
     * Channel of the last movie opened, used by onItemSelected when a selection carries no
     * channel.
     */
    private Channel mMovieChannel;
    /**
     * Start position in ms from a second-screen intent, with -1 meaning none; getStartPosition
     * consumes it once and resets it.
     */
    private long mPendingPosition = -1;
    /**
     * Whether the feed container was last shown; applyNavigationState pauses or resumes on each
     * change, and prepared or ad-resumed content starts only while it is true.
     */
    private boolean mVideosVisible;
    /**
     * Set when a video completes and cleared when the next one is prepared; pausePlayback does
     * nothing while it is set.
     */
    private boolean mVideoCompleted;
    /**
     * Set while the rate-us prompt is open; a video prepared meanwhile and an ad resume both stay
     * paused until it closes.
     */
    private boolean mRateUsDialogOpen;
    /**
     * True once the first content is set up, or on restore, so onPostCreate opens the first menu
     * item and handles the intent only on a fresh start.
     */
    private boolean mContentStarted;
    /**
     * One flag per fragment back stack entry, true when that entry pushed a navigation state;
     * onBackStackChanged pops a state only for true entries, keeping both stacks in step.
     */
    private final ArrayList<Boolean> mBackStackStates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first because mBilling and the other injected fields are used further
        // down this method.
        CyteroApplication.getInstance().getAppComponent().inject(this);
        mBilling.onCreate();
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        assistActivity = AndroidBug5497Workaround.assistActivity(this);

        CyteroLocalPlayer.SavedState playerState = null;
        // On recreation the saved player and data state come back, and mContentStarted stops
        // onPostCreate from opening the first menu item over the restored screen.
        if (savedInstanceState != null) {
            playerState = savedInstanceState.getParcelable(KEY_PLAYER_STATE);
            DataProvider.SavedState dataState = savedInstanceState.getParcelable(KEY_DATA);
            if (dataState != null) {
                mData.restore(dataState);
            }
            mContentStarted = true;
        }
        // Must exist before the action bars create their views: they read it.
        mPlaybackManager = new PlaybackManager(this, playerState);
        mRouter = new MainRouterMobileImpl(this);
        mRateUsManager = new RateUsManager(this);

        mNavigationViewModel = ViewModelProviders.of(this).get(NavigationViewModel.class);
        ToolbarViewModel toolbarViewModel = ViewModelProviders.of(this).get(ToolbarViewModel.class);
        mVideosViewModel = ViewModelProviders.of(this).get(VideosViewModel.class);
        SelectionViewModel selectionViewModel = ViewModelProviders.of(this).get(SelectionViewModel.class);

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them under the same tags and container ids.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ab_port, new PortraitActionBarFragment(), TAG_AB_PORT)
                    .add(R.id.ab_land, new LandscapeActionBarFragment(), TAG_AB_LAND)
                    .add(R.id.left_menu, new LeftMenuFragment())
                    .add(R.id.videos, new VideosFragment())
                    .commit();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);
        // LiveData delivers only while this activity is at least started and re-delivers the
        // latest state on start, so container visibility and playback are re-applied after each
        // return.
        mNavigationViewModel.getCurrentState().observe(this, state -> applyNavigationState());
        mShadeView.setOnClickListener(v -> mNavigationViewModel.toggleLeftMenu(false));
        // Applied once for the starting orientation; onConfigurationChanged repeats it whenever
        // the activity receives the change itself.
        applyOrientation(getResources().getConfiguration().orientation);

        mDisposables.add(selectionViewModel.onPublishItemSelected().subscribe(this::onItemSelected));
        mDisposables.add(toolbarViewModel.onToolbarViewClicked().subscribe(this::onToolbarViewClicked));
        // Ads and playback repository events are moved onto the main thread before they touch
        // views; their errors are logged.
        mDisposables.add(mAdsManager.onAdsStateChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAdsStateChanged, DPLog::e));
        mDisposables.add(mPlaybackRepository.getPlaybackState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> onPlaybackStateUpdateNeeded(), DPLog::e));
        // The destination changes the feed's casting message and then its play state, since both
        // depend on where playback runs.
        mDisposables.add(mPlaybackRepository.getPlaybackDestination()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(destination -> {
                    VideosFragment videos = getVideosFragment();
                    if (videos != null && videos.isAdded()) {
                        videos.updateCastingMessage(destination == PlaybackDestination.CAST);
                    }
                    onPlaybackStateUpdateNeeded();
                }, DPLog::e));
        mDisposables.add(searchRepository.onFeatureStateChanged().subscribe(this::onSearchStateChanged));
        mDisposables.add(searchRepository.onSearchResults().subscribe(this::onSearchResults));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The side menu has its views from here on.
        Consumer consumer = mData.getConsumer();
        LeftMenuFragment leftMenu = getLeftMenuFragment();
        // A missing consumer or left menu gives null items: no custom menu and no first selection,
        // though the intent is still handled.
        LinkedList<LeftMenuItem> items = consumer != null && consumer.getLeftMenu() != null
                ? consumer.getLeftMenu().getItems() : null;
        if (leftMenu != null && items != null && !items.isEmpty()) {
            leftMenu.setCustomItems(items);
        }
        // Runs once per fresh start; after a restore the navigation stack and fragments already
        // hold the previous screen.
        if (!mContentStarted) {
            mContentStarted = true;
            // CONTENT_MENU is pushed as the bottom state before the first item replaces the
            // content container.
            mNavigationViewModel.pushState(NavigationState.CONTENT_MENU);
            if (items != null && !items.isEmpty()) {
                onLeftMenuItemSelected(items.getFirst(), 0);
            }
            // The intent is handled after the first menu item, so a deep link's screens land on
            // top of the initial content.
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current; handleIntent removes the extras it acts on, so the
        // same link is not handled twice.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPlaybackManager.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdsManager.onActivityResume();
    }

    @Override
    protected void onPause() {
        // The player is paused before the ads manager and the superclass see the pause.
        mPlaybackManager.onActivityPause();
        mAdsManager.onActivityPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mPlaybackManager.onActivityStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The ads manager hears of the destroy before the subscriptions and loads are disposed and
        // the player is released.
        mAdsManager.onUiEvent(UIEvent.ACTIVITY_DESTROYED);
        mDisposables.dispose();
        disposeLoads();
        mPlaybackManager.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The player state and data snapshot are saved before super, under the keys onCreate
        // reads.
        outState.putParcelable(KEY_PLAYER_STATE, mPlaybackManager.getLocalPlayerState());
        outState.putParcelable(KEY_DATA, mData.getSavedState());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    /**
     * Only one action bar shows: the landscape one over the video in landscape.
     */
    private void applyOrientation(int orientation) {
        // Both bars get the orientation, the hidden one too; getActionBars skips bars whose views
        // do not exist yet.
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        actionBarPortraitContainer.setVisibility(landscape ? View.GONE : View.VISIBLE);
        actionBarLandscapeContainer.setVisibility(landscape ? View.VISIBLE : View.GONE);
        for (BaseActionBarFragment actionBar : getActionBars()) {
            actionBar.setOrientation(orientation);
        }
    }

    // ---- accessors others call ----

    public PlaybackManager getPlaybackManager() {
        return mPlaybackManager;
    }

    public PlaybackState getPlaybackState() {
        return mPlaybackManager.getPlaybackState();
    }

    @Override
    public MainRouter getRouter() {
        return mRouter;
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    public void openAuthorization(String from) {
        Intent intent = new Intent(this, EmailAuthActivity.class);
        // onAuthResult reads EXTRA_FROM back from the result data to decide where the result goes.
        intent.putExtra(EmailAuthActivity.EXTRA_FROM, from);
        startActivityForResult(intent, REQUEST_AUTH);
    }

    public void onLiveEventSelected(Channel channel, VideoItem videoItem) {
        // A one-item queue keeps playChannel from loading the channel's other items, since it
        // loads only for a null queue or one longer than one; only this event plays.
        playChannel(null, channel, new ArrayList<>(Arrays.asList(videoItem)), 0);
    }

    /**
     * A private video that a bundle unlocks opens the plans of those bundles.
     */
    public void showSubscriptionScreen(LoadUrlException exception, String from) {
        // Missing data gives an empty id array and an empty recommended id rather than null.
        String[] bundleIds = exception.getData() != null && exception.getData().getBundleIds() != null
                ? exception.getData().getBundleIds() : new String[0];
        String recommended = exception.getData() != null && exception.getData().getRecommendedBundleId() != null
                ? exception.getData().getRecommendedBundleId() : "";
        // Paused first so the video does not keep playing behind the plans screen.
        pausePlayback();
        SubscriptionsActivity.show(this, bundleIds, recommended, from);
    }

    public void showConfirmSubscriptionScreen(ConfirmSubscriptionFragment fragment, boolean isAnimOpen) {
        // isAnimOpen false gives no enter or exit animation, while popping back still slides
        // right; addToBackStack makes onBackStackChanged push CONFIRM_SUBSCRIPTION through
        // pushStateFor.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(isAnimOpen ? R.anim.slide_in_left : 0, isAnimOpen ? R.anim.slide_out_left : 0,
                        R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(R.id.fragment, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void onRateUsDialogOpened() {
        // The flag also keeps a video that finishes preparing, or content resumed after ads, from
        // starting while the prompt is open.
        mRateUsDialogOpen = true;
        pausePlayback();
    }

    public void onRateUsDialogClosed() {
        mRateUsDialogOpen = false;
        mPlaybackManager.resumeLocalPlayerIfNeeded();
    }

    /**
     * A moment dialog closed: the feed resumes.
     */
    public void onOverlayDialogDismiss() {
        // Both moment states are tried because the same callback serves the add and the share
        // dialog.
        mNavigationViewModel.popStateIfEquals(NavigationState.ADD_MOMENT);
        mNavigationViewModel.popStateIfEquals(NavigationState.SHARE_MOMENT);
        VideosFragment videos = getVideosFragment();
        if (videos != null) {
            videos.onOverlayClosed();
        }
        // Playback resumes through the same call the share and info results use.
        mPlaybackManager.resumeLocalPlayerIfNeeded();
    }

    @Override
    public void onIncompatibleOverlayOrientation() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(TAG_DIALOG);
        // dismissAllowingStateLoss lets this run after the state has been saved without an
        // IllegalStateException.
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onParentalGateCompleted(boolean isCompleted, int requestCode) {
        // If MovieInfoFragment is no longer found when the gate finishes, the result is dropped.
        if (requestCode == GATE_MOVIE_INFO_SHARE) {
            MovieInfoFragment movieInfo = MovieInfoFragment.findFragment(this);
            if (movieInfo != null) {
                movieInfo.onParentalGateCompleted(isCompleted, requestCode);
            }
        } else {
            VideosFragment videos = getVideosFragment();
            if (videos != null) {
                videos.onParentalGateCompleted(isCompleted, requestCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Sign-in and welcome results share one path; onAuthResult decides by the source extra
            // the screen returned.
            case REQUEST_AUTH:
            case REQUEST_WELCOME:
                onAuthResult(requestCode, resultCode, data);
                break;
            case REQUEST_RATE:
                onRateUsDialogClosed();
                break;
            case REQUEST_SUBSCRIPTIONS:
                // A bought plan may open the video that needed it.
                if (resultCode == RESULT_OK) {
                    // A cancelled plans screen leaves the failed video as it was.
                    playCurrentVideo();
                }
                break;
            case REQUEST_INFO:
                // Clears the info state set by onToolbarViewClicked before paused playback
                // resumes.
                mVideosViewModel.setInfoActiveState(false);
                mPlaybackManager.resumeLocalPlayerIfNeeded();
                break;
            case REQUEST_SHARE:
            case REQUEST_SHARE_MOMENT:
                mPlaybackManager.resumeLocalPlayerIfNeeded();
                break;
        }
    }

    private void onAuthResult(int requestCode, int resultCode, Intent data) {
        // The menu's user views refresh on every result, cancelled or not.
        LeftMenuFragment leftMenu = getLeftMenuFragment();
        if (leftMenu != null) {
            leftMenu.updateUserViews();
        }
        // A null intent gives a null source, which reaches the last branch and does nothing there
        // because that branch needs data.
        String from = data != null ? data.getStringExtra(EmailAuthActivity.EXTRA_FROM) : null;
        if (EmailAuthActivity.FROM_LIVE_CHAT.equals(from)) {
            VideosFragment videos = getVideosFragment();
            if (resultCode == RESULT_OK && videos != null) {
                videos.onAuthSuccess();
            }
        } else if (EmailAuthActivity.FROM_SUBSCRIPTION.equals(from)) {
            // The result is passed on only while a SubscriptionsFragment is still the routed
            // screen; otherwise it is dropped.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (fragment instanceof SubscriptionsFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == RESULT_OK && data != null
                && data.getBooleanExtra(EmailAuthActivity.EXTRA_SHOW_PROFILE, false)) {
            // Shows the profile screen as a routed screen, with the notification dialog flag taken
            // from the same result.
            showRouted(UserInfoFragment.newInstance(true,
                    data.getBooleanExtra(EmailAuthActivity.EXTRA_SHOW_NOTIFICATION_DIALOG, false)));
        }
    }

    /**
     * The landscape bar's info and share buttons act on the video playing.
     */
    private void onToolbarViewClicked(int viewId) {
        VideoItem video = mData.getCurrentVideo();
        VideoGroup group = mData.getChannel() != null ? mData.getChannel() : mData.getPlaylist();
        // Clicks count only while the feed is the top state and both a video and a channel or
        // playlist are current.
        if (video == null || group == null || !mNavigationViewModel.isCurrentState(NavigationState.VIDEOS)) {
            return;
        }
        if (viewId == R.id.btn_info) {
            pausePlayback();
            mVideosViewModel.setInfoActiveState(true);
            mRouter.showInfo(group, video);
        } else if (viewId == R.id.share_video) {
            String url = mData.getShareVideoUrl(getResources(), video);
            // With no share URL nothing is paused and nothing opens.
            if (url != null) {
                pausePlayback();
                String text = getString(R.string.share_video_text_format, mData.getCurrentGroupTag(),
                        getString(R.string.app_name), getString(R.string.share_app_url));
                // The helper is given REQUEST_SHARE, whose result in onActivityResult resumes the
                // player; the shortened link itself is ignored here.
                mDisposables.add(new ShareUrlHelper().shareShortenedUrl(this, REQUEST_SHARE, url, text)
                        .subscribe(link -> { }, DPLog::e));
            }
        }
    }

    // ---- side menu ----

    @Override
    public void onLeftMenuItemSelected(LeftMenuItem item, int tabId) {
        // An unknown type returns before anything changes, so the current content and feed stay as
        // they were.
        Fragment content;
        if (LeftMenuItem.TYPE_DIRECTORY.equals(item.getType())) {
            content = DirectoryFragment.newInstance(item.getId());
        } else if (LeftMenuItem.TYPE_DISCOVER.equals(item.getType())) {
            content = new DiscoverFragment();
        } else if (LeftMenuItem.TYPE_EPG.equals(item.getType())) {
            content = EpgFragment.newInstance(item, tabId);
        } else {
            DPLog.w("Unknown left menu item type [%s]", item.getType());
            return;
        }
        LeftMenuFragment leftMenu = getLeftMenuFragment();
        if (leftMenu != null) {
            leftMenu.selectItem(item.getType());
        }
        // Screens opened on top of the previous content close with it.
        clearRoutedScreens();
        // An open feed is closed so its player stops and its state leaves the stack before the new
        // content appears.
        if (mNavigationViewModel.isCurrentState(NavigationState.VIDEOS)) {
            closeVideos();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, content).commit();
        // onContentMenuOpen updates navigation at once, while the replaced fragment attaches when
        // the transaction runs.
        mNavigationViewModel.onContentMenuOpen();
    }

    @Override
    public void onSettingsClick() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void onSubscribeClick() {
        SubscriptionsActivity.show(this, new String[0], "", "from_menu");
    }

    @Override
    public void onSignInClick() {
        WelcomeActivity.showWelcomeForResult(this, WelcomeActivity.FROM_APP);
    }

    @Override
    public void onSignOutClick() {
        // On success the local watch history is cleared and the menu redraws its user views; a
        // failure is only logged and changes nothing.
        mDisposables.add(mDataRepository.logout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    historyProgressRepository.clearHistory();
                    LeftMenuFragment leftMenu = getLeftMenuFragment();
                    if (leftMenu != null) {
                        leftMenu.updateUserViews();
                    }
                }, DPLog::e));
    }

    @Override
    public void onProfileClicked() {
        showRouted(UserInfoFragment.newInstance(false, false));
    }

    @Override
    public void onTutorialNeeded() {
        pausePlayback();
        Intent intent = new Intent(this, TutorialActivity.class);
        // Passes the orientation this activity requested, not the current one.
        intent.putExtra(TutorialActivity.KEY_CURRENT_ORIENTATION, getRequestedOrientation());
        startActivity(intent);
    }

    // ---- selection ----

    @Override
    public void onChannelSelected(Category category, Channel channel, int startIndex, ArrayList<VideoItem> queue) {
        // A null queue or an out-of-range index gives no video, which skips both special cases and
        // plays the channel as is.
        VideoItem video = queue != null && startIndex >= 0 && startIndex < queue.size() ? queue.get(startIndex) : null;
        if (video != null && video.isLiveEvent()) {
            // The event screens receive only ids, so the channel and the event are put into the
            // cache before either opens.
            mCacheRepository.putItem(channel);
            mCacheRepository.putItem(video);
            // A live event that has not started or has ended shows its countdown or end screen.
            if (!video.getLiveStarted() || video.isEventEnded()) {
                showRouted(LiveEventInactiveFragment.newInstance(channel.getChannelId(), video.getUid()));
            } else {
                showRouted(LiveEventInfoFragment.newInstance(channel.getChannelId(), video.getUid()));
            }
            return;
        }
        // Non-episode items of movie or series channels open the info screen instead of playing;
        // episodes fall through and play in the feed.
        if (video != null && !video.isEpisode() && (channel.isMovie() || channel.isSeries())) {
            onMovieSelected(channel, video);
            return;
        }
        playChannel(category, channel, queue, startIndex);
    }

    @Override
    public void onMovieSelected(Channel channel, VideoItem movie) {
        // Remembered for onItemSelected, whose selections from the info screen may carry no
        // channel.
        mMovieChannel = channel;
        if (!searchRepository.isIdle()) {
            searchRepository.waitActive();
        }
        MovieInfoFragment.show(this, channel, movie);
    }

    private void onItemSelected(SelectedItem item) {
        Channel channel = item.getChannel() != null ? item.getChannel() : mMovieChannel;
        if (channel == null || item.getVideo() == null) {
            return;
        }
        switch (item.getType()) {
            case Episode:
                // The series is stored first because initPlayer sends it with the playback event.
                // The whole season becomes the queue and the chosen position its start, e.g.
                // position 2 of an 8-episode season plays the third episode with the rest queued.
                mData.setSeries(item.getSeries());
                playChannel(null, channel, new ArrayList<>(Arrays.asList(item.getSeason())), item.getPosition());
                break;
            case Movie:
            // Movies and extras play alone; any other selection type matches no case and does
            // nothing.
            case Extra:
                playChannel(null, channel, new ArrayList<>(Arrays.asList(item.getVideo())), 0);
                break;
        }
    }

    /**
     * A null queue plays the channel's own items as they load.
     */
    private void playChannel(Category category, Channel channel, ArrayList<VideoItem> queue, int startIndex) {
        // Whatever was loading or playing stops first, so no earlier prepare or item load lands on
        // the new queue.
        stopVideos();
        // A null queue stores an empty list at index 0, which onChannelItemsLoaded fills later.
        mData.setChannelSelection(category, channel, queue != null ? queue : new ArrayList<>(), queue != null ? startIndex : 0);
        mAdsManager.setVideosGroupAdsConfig(channel.getAdsConfig(), false);
        // The search channel pushes the search-results state instead of the channel state.
        if (channel.isSearch()) {
            mNavigationViewModel.onSearchResultsDisplayed();
        } else {
            mNavigationViewModel.onChannelSelected();
        }
        // The feed binds only while its container shows.
        applyNavigationState();
        VideosFragment videos = getVideosFragment();
        if (videos != null) {
            // The feed is told the whole range from 0 and the current index; an empty queue gives
            // it a size of 0.
            videos.onVideosUpdate(0, mData.getQueueSize(), mData.getCurrentVideoIndex());
        }
        // Items load only for plain channels whose queue is null or longer than one. Search
        // results, movies, series and a single chosen item keep the queue as given: a deep link
        // with one video never grows, while a menu channel with a null queue fills from the load.
        if (!channel.isSearch() && !channel.isMovie() && !channel.isSeries() && (queue == null || queue.size() > 1)) {
            mChannelItemsDisposable = mDataRepository.onChannelItemsLoaded(channel)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(items -> onChannelItemsLoaded(channel, items), DPLog::e);
        }
        // With an empty queue there is no current video, so this returns at once and
        // onChannelItemsLoaded starts playback later.
        playCurrentVideo();
    }

    /**
     * Items loaded past the queue's end are appended; an empty queue takes them all.
     */
    private void onChannelItemsLoaded(Channel channel, ArrayList<VideoItem> items) {
        // Loads for a channel that is no longer selected, or loads no longer than the queue, are
        // dropped.
        if (!channel.equals(mData.getChannel()) || items.size() <= mData.getQueueSize()) {
            return;
        }
        int oldSize = mData.getQueueSize();
        // The load must start with the queue's first item, or its items would not line up by index
        // and nothing is appended. Example: a queue of 3 and a load of 10 appends items 3 to 9 and
        // tells the feed of 7 new items starting at 3.
        if (oldSize > 0 && !items.get(0).getUid().equals(mData.getQueuedVideo(0).getUid())) {
            return;
        }
        mData.appendVideos(new ArrayList<>(items.subList(oldSize, items.size())));
        VideosFragment videos = getVideosFragment();
        if (videos != null) {
            videos.onVideosUpdate(oldSize, items.size() - oldSize, mData.getCurrentVideoIndex());
        }
        // An empty queue had nothing playing, so the first loaded item starts now.
        if (oldSize == 0) {
            playCurrentVideo();
        }
    }

    @Override
    public void onMoreVideosNeeded() {
        Channel channel = mData.getChannel();
        // Search results are never paged from here; only a selected non-search channel asks for
        // more items.
        if (channel != null && !channel.isSearch()) {
            mDataRepository.loadMoreChannelItemsIfNeeded(channel);
        }
    }

    // ---- playback ----

    private void playCurrentVideo() {
        VideoItem video = mData.getCurrentVideo();
        // No current video means nothing happens and the previous state stays.
        if (video == null) {
            return;
        }
        // An earlier prepare is disposed first so its result cannot init the player for a video
        // that is no longer current.
        disposePrepare();
        mVideoCompleted = false;
        mPlaybackManager.onVideoChanged();
        mRateUsManager.onVideoChanged();
        mAdsManager.onUiEvent(UIEvent.VIDEO_CHANGED);
        // Read before the second-screen attempt, so a pending position is consumed even when the
        // phone does not play.
        long startPosition = getStartPosition(video);
        BelsarioHelper.setCurrentVideo(video);
        if (BelsarioHelper.tryPlayBelsario(this, video, startPosition)) {
            // A connected second screen plays it; the phone's player stays stopped.
            return;
        }
        // The start position goes to the manager before prepare, so the player has it when
        // initPlayer runs.
        mPlaybackManager.setInitPosition(startPosition);
        VideosFragment videos = getVideosFragment();
        if (videos != null && videos.isAdded()) {
            videos.setLoadingProgressVisible(true, false);
        }
        // Success goes to initPlayer and failure to onPrepareError, both delivered on the main
        // thread.
        mPrepareDisposable = mPrepareManager.prepare(video)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initPlayer, error -> onPrepareError(video, error));
    }

    /**
     * The second screen's position first, then a moment's marker, then unfinished watch progress.
     */
    private long getStartPosition(VideoItem video) {
        if (mPendingPosition >= 0) {
            long position = mPendingPosition;
            mPendingPosition = -1;
            return position;
        }
        if (video.isMoment()) {
            // getTimeMarkerMs is returned as it is, already in ms.
            return video.getTimeMarkerMs();
        }
        IProgressState progress = historyProgressRepository.getProgressState(video);
        // Progress is stored in seconds, so an unfinished 95 s starts at 95000 ms; finished or
        // absent progress starts at 0.
        return progress != null && !progress.isFinished() ? progress.getProgressInSec() * 1000 : 0;
    }

    private void initPlayer(VideoItem video) {
        hideLoadingView();
        // The loading view hides even for a stale result, but a video that is no longer current is
        // dropped by identity.
        if (video != mData.getCurrentVideo()) {
            return;
        }
        VideosFragment videos = getVideosFragment();
        // The surface from onVideoSurfaceUpdate wins; otherwise the feed's current view is asked,
        // and a null surface here is handled by onVideoSurfaceUpdate running init again.
        VideoSurfaceView surface = mVideoSurface != null ? mVideoSurface
                : videos != null ? videos.getCurrentVideoView() : null;
        // A missing URL type is sent as an empty string; the group id is the channel's or
        // playlist's base id, or empty.
        mPlaybackManager.initPlayer(video, this, surface, video.getUrl(),
                video.getUrlType() != null ? video.getUrlType() : "", getCurrentGroupId());
        bindPlayer(surface);
        mPlaybackManager.sendPlaybackEvent(video, mData.getSeries());
        // Stub URLs still init the player but also show their own error over the item.
        Integer error = getPlaybackErrorResId(video.getUrl());
        if (error != null) {
            showPlaybackError(error);
        }
    }

    /**
     * The player's listeners and surface, set again after each init.
     */
    private void bindPlayer(VideoSurfaceView surface) {
        // Expects the manager to hold a local player after init; its prepared, buffering, error
        // and progress events are routed back to the feed.
        CyteroLocalPlayer player = mPlaybackManager.getLocalPlayer();
        player.setOnPreparedListener(this::onLocalPlayerPrepared);
        player.setBufferingListener(buffering -> {
            VideosFragment videos = getVideosFragment();
            if (videos != null && videos.isAdded()) {
                videos.setLoadingProgressVisible(buffering, false);
            }
        });
        mPlaybackManager.setOnErrorListener(error -> {
            DPLog.e(error);
            // Any player error shows the generic unplayable message on the current item.
            showPlaybackError(R.string.playback_failed_unplayble);
            return true;
        });
        mPlaybackManager.setProgressListener(position -> {
            VideosFragment videos = getVideosFragment();
            // Position updates reach the feed only while it is attached, together with the current
            // duration.
            if (videos != null && videos.isAdded()) {
                videos.refreshPositionWithDuration(position, mPlaybackManager.getCurrentDuration());
            }
        });
        // Without a surface the player keeps none until onVideoSurfaceUpdate provides one.
        if (surface != null) {
            mPlaybackManager.setLocalPlayerSurface(surface);
        }
    }

    private void onLocalPlayerPrepared() {
        // The manager is told first, even when the feed or video is gone and the rest is skipped.
        mPlaybackManager.onLocalPlayerPrepared();
        VideosFragment videos = getVideosFragment();
        VideoItem video = mData.getCurrentVideo();
        if (videos == null || video == null) {
            return;
        }
        // Playback counts as initiated once the player is prepared, not when prepare was
        // requested.
        AnalyticsHelper.videoPlayingInitiated(mData.getChannel() != null ? mData.getChannel() : mData.getPlaylist(), video);
        videos.setLoadingProgressVisible(false, false);
        videos.onVideoPrepared();
        videos.showLiveChat();
        videos.refreshDuration(mPlaybackManager.getCurrentDuration());
        Channel channel = mData.getChannel();
        // Ads get a chance only with a channel, an ads container and local playback; once the ads
        // manager takes the video, onAdsStateChanged decides when the content plays.
        if (channel != null && videos.getCurrentAdsContainer() != null && mPlaybackManager.isPlayingLocally()
                && mAdsManager.onVideoPrepared(video, channel, mPlaybackManager.getLocalPlayer(), videos.getCurrentAdsContainer())) {
            // The content waits for the ads' states.
            return;
        }
        if (mRateUsDialogOpen) {
            // A video that starts behind the rate-us prompt waits for onRateUsDialogClosed.
            mPlaybackManager.pauseLocalPlayer(PlaybackState.AUTO_PAUSED);
        } else if (mVideosVisible) {
            // A hidden feed leaves the prepared player idle; applyNavigationState resumes it when
            // the feed shows again.
            mPlaybackManager.startLocalPlaybackIfNeeded();
        }
    }

    private void onPrepareError(VideoItem video, Throwable error) {
        hideLoadingView();
        DPLog.e(error);
        VideosFragment videos = getVideosFragment();
        if (videos != null && videos.isAdded()) {
            videos.setLoadingProgressVisible(false, false);
        }
        // A private video with bundles opens the plans; a private video without bundles only shows
        // the error.
        if (error instanceof LoadUrlException) {
            LoadUrlException exception = (LoadUrlException) error;
            if (exception.getExceptionType() == ExceptionType.PRIVATE && exception.getData() != null
                    && exception.getData().getBundleIds() != null && exception.getData().getBundleIds().length > 0) {
                showSubscriptionScreen(exception, SubscriptionsActivity.FROM_VIDEO_ITEM);
            }
        }
        // The error shows in every case: a stub URL picks its own message, any other failure the
        // generic unplayable one.
        Integer resId = getPlaybackErrorResId(video.getUrl());
        showPlaybackError(resId != null ? resId : R.string.playback_failed_unplayble);
    }

    private Integer getPlaybackErrorResId(String url) {
        // Only stub URLs map to messages; null means a real URL with nothing to show.
        if (url == null || !PlaybackManager.isStubVideo(url)) {
            return null;
        }
        switch (url) {
            case "video/geoblocked":
                return R.string.playback_failed_geoblocking;
            case "video/private":
                return R.string.playback_failed_private;
            case "video/unauthorized":
                return R.string.playback_failed_unauthorized;
            // Stub URLs with any other path get the generic message.
            default:
                return R.string.playback_failed_unplayble;
        }
    }

    private void showPlaybackError(int resId) {
        VideosFragment videos = getVideosFragment();
        VideoViewHolder holder = videos != null ? videos.getCurrentViewHolder() : null;
        // With no current view holder the error is not shown.
        if (holder != null) {
            holder.mFailedPlaybackView.showError(resId);
        }
    }

    private void onAdsStateChanged(AdsState state) {
        VideosFragment videos = getVideosFragment();
        switch (state) {
            case CONTENT_PAUSE_REQUESTED:
                // Content pauses as AUTO_PAUSED, the feed enters ads mode and ADS goes on the
                // navigation stack, which onBackPressed handles first.
                mPlaybackManager.forcePauseLocalPlayer(PlaybackState.AUTO_PAUSED);
                mNavigationViewModel.onAdsPlaying();
                if (videos != null) {
                    videos.setAdsMode(true);
                }
                break;
            case CONTENT_RESUME_REQUESTED:
                endAdsMode(videos);
                // Content resumes only if the feed shows and no rate-us prompt is open; otherwise
                // it stays paused until one of those changes.
                if (mVideosVisible && !mRateUsDialogOpen) {
                    mPlaybackManager.resumeLocalPlayerIfNeeded();
                }
                if (videos != null) {
                    // The ads cancelled what the prepared content had scheduled (the tutorial).
                    videos.onVideoPrepared();
                }
                break;
            // Completion that onVideoComplete left to the ads manager reaches the feed here.
            case CONTENT_AND_ADS_COMPLETED:
                endAdsMode(videos);
                if (videos != null) {
                    videos.onVideoCompleted();
                }
                break;
            // A forced stop leaves ads mode but neither resumes nor completes the content.
            case FORCE_STOPPED:
                endAdsMode(videos);
                break;
        }
    }

    private void endAdsMode(VideosFragment videos) {
        // ADS is popped only while still on top; a back press during ads has already popped it.
        mNavigationViewModel.popStateIfEquals(NavigationState.ADS);
        if (videos != null) {
            videos.setAdsMode(false);
        }
    }

    /**
     * A completed video is not paused: its player would report the end again.
     */
    private void pausePlayback() {
        // Also skipped when nothing plays, so a pause the user made keeps its own state instead of
        // becoming AUTO_PAUSED.
        if (!mVideoCompleted && mPlaybackManager.getPlaybackState().isPlaying()) {
            mPlaybackManager.pauseLocalPlayer(PlaybackState.AUTO_PAUSED);
        }
    }

    private void stopVideos() {
        // Loads are disposed before the player stops so none can restart it, and the surface is
        // dropped so the next video waits for a new one from the feed.
        disposeLoads();
        mPlaybackManager.onVideoChanged();
        mPlaybackManager.stopLocalPlayer();
        mVideoSurface = null;
    }

    /**
     * Leaves the feed: playback stops, the queue empties and the feed's state is popped.
     */
    private void closeVideos() {
        // Read before stopping and clearing, which change what DataProvider holds.
        boolean search = mData.isSearchChannelSelected();
        stopVideos();
        mData.clearVideos();
        VideosFragment videos = getVideosFragment();
        if (videos != null) {
            videos.onQueueCleared();
        }
        mNavigationViewModel.popStateIfEquals(NavigationState.VIDEOS);
        // Leaving search results puts search back to idle.
        if (search) {
            searchRepository.idle();
        }
    }

    private void disposeLoads() {
        disposePrepare();
        if (mChannelItemsDisposable != null) {
            // Reset to null after dispose so repeated calls do nothing.
            mChannelItemsDisposable.dispose();
            mChannelItemsDisposable = null;
        }
    }

    private void disposePrepare() {
        if (mPrepareDisposable != null) {
            mPrepareDisposable.dispose();
            mPrepareDisposable = null;
        }
    }

    private String getCurrentGroupId() {
        VideoGroup group = mData.getChannel() != null ? mData.getChannel() : mData.getPlaylist();
        // A channel wins over a playlist; with neither the id is empty.
        return group != null ? group.getBaseId() : "";
    }

    // ---- PlaybackManager.Listener ----

    @Override
    public void onReplayLastVideoRequired() {
        // Replays through the normal path, so the start position rule applies again: pending
        // position, moment marker, then saved progress.
        playCurrentVideo();
    }

    @Override
    public void onVideoComplete() {
        // Marked first so pausePlayback, which rate-us prompting leads to through
        // onRateUsDialogOpened, leaves the finished player alone.
        mVideoCompleted = true;
        mRateUsManager.showRateUsDialogIfNeeded();
        // Only when the ads manager returns true is the feed told of completion here.
        if (mAdsManager.onVideoCompleted()) {
            VideosFragment videos = getVideosFragment();
            if (videos != null) {
                videos.onVideoCompleted();
            }
        }
    }

    @Override
    public void onFetchedVideoDuration(String videoUid, long duration) {
        VideoItem video = mData.getCurrentVideo();
        // Durations for a video that is no longer current are dropped; otherwise the stored
        // duration and the feed both update.
        if (video != null && videoUid.equals(video.getUid())) {
            mData.setVideoDuration(mData.getCurrentVideoIndex(), duration);
            VideosFragment videos = getVideosFragment();
            if (videos != null) {
                videos.refreshDuration(duration);
            }
        }
    }

    @Override
    public void onVideoWatched(long watchedDurationSec, VideoItem video, String channelId) {
        // getStartPosition reads this saved progress to resume the video later.
        historyProgressRepository.saveProgress(video, watchedDurationSec);
    }

    // ---- video feed callbacks ----

    @Override
    public void onStopCurrentVideoNeeded() {
        // Cancels a pending prepare and tells the manager the video changed, but leaves the player
        // and the surface as they are, unlike stopVideos.
        disposePrepare();
        mPlaybackManager.onVideoChanged();
    }

    @Override
    public void onAutoPauseNeeded() {
        pausePlayback();
    }

    @Override
    public void onToggleVideoClick() {
        mPlaybackManager.toggleVideoPlayback();
    }

    @Override
    public void onCurrentVideoChanged(int position) {
        // The old item's surface belongs to another view, so it is dropped and initPlayer falls
        // back to the feed's current view until a new one is reported.
        mVideoSurface = null;
        playCurrentVideo();
    }

    @Override
    public void onPlaybackStateUpdateNeeded() {
        VideosFragment videos = getVideosFragment();
        // Skipped until the feed is attached; onVideoFragmentStarted calls this again once it
        // starts.
        if (videos == null || !videos.isAdded()) {
            return;
        }
        PlaybackState state = mPlaybackManager.getPlaybackState();
        videos.onPlaybackStateChanged(mPlaybackManager.getPlaybackDestination(), state);
        // The screen stays on only while playing.
        videos.setKeepScreenOn(state.isPlaying());
    }

    @Override
    public void onVideoFragmentStarted() {
        onPlaybackStateUpdateNeeded();
    }

    @Override
    public void onVideoSurfaceUpdate(int currentPosition, VideoSurfaceView videoSurfaceView) {
        // Surfaces for other positions, or the same surface again, are ignored.
        if (!mData.isCurrentIndex(currentPosition) || videoSurfaceView == mVideoSurface) {
            return;
        }
        mVideoSurface = videoSurfaceView;
        VideoItem video = mData.getCurrentVideo();
        // Acts only when the local player already holds this video's URL; otherwise the coming
        // initPlayer picks up mVideoSurface itself.
        if (video.getUrl() != null && mPlaybackManager.isSelectedInLocalPlayer(video.getUrl())) {
            // An init without a surface stopped short of loading: it runs again with this one.
            if (mPlaybackManager.getLocalPlayer().getVideoSurface() == null) {
                initPlayer(video);
            } else {
                mPlaybackManager.setLocalPlayerSurface(videoSurfaceView);
            }
        }
    }

    @Override
    public void onSeekBy(long delta) {
        mPlaybackManager.seekBy(delta);
    }

    @Override
    public void onSeekTo(long position) {
        mPlaybackManager.seekTo(position);
    }

    @Override
    public void onResumeNeeded() {
        // No resume while the feed is hidden or the parental gate is animating or on top, so the
        // video stays paused under it.
        if (mVideosVisible && !isParentalGateAnimation() && !hasParentalGateFragmentOnTopBackStack()) {
            mPlaybackManager.resumeLocalPlayerIfNeeded();
        }
    }

    // ---- landscape callbacks ----

    @Override
    public void onShareMomentClick(VideoItem video, Moment moment) {
        pausePlayback();
        // getTimeMarker is in seconds here, hence the factor 1000: a marker of 42 saves the frame
        // at 42000 ms.
        showDialog(ShareMomentFragment.newInstance(video, moment, saveFrame(moment.getTimeMarker() * 1000), video.getThumb()));
        // The share state is pushed after the dialog shows; onOverlayDialogDismiss pops it.
        mNavigationViewModel.onShareMomentFragmentAdded();
    }

    @Override
    public void onAddMomentClick(VideoItem video) {
        pausePlayback();
        // Read once in ms: the dialog gets whole seconds (75400 ms gives 75) and the frame the
        // exact position.
        long position = mPlaybackManager.getCurrentPosition();
        showDialog(AddMomentFragment.newInstance(video.getUid(), video.getTitle(), position / 1000, saveFrame(position)));
        mNavigationViewModel.onAddMomentFragmentAdded();
    }

    @Override
    public void onChangeActionBarButtonsVisibility(boolean menuVisible, boolean rightContainerVisible) {
        // Both bars are updated, the hidden one too, so either shows the same buttons after a
        // rotation.
        for (BaseActionBarFragment actionBar : getActionBars()) {
            actionBar.changeVisibility(menuVisible, rightContainerVisible, false);
        }
    }

    @Override
    public void onChangeActionBarButtonsVisibilityAnimated(boolean menuVisible, boolean rightContainerVisible) {
        for (BaseActionBarFragment actionBar : getActionBars()) {
            actionBar.changeVisibility(menuVisible, rightContainerVisible, true);
        }
    }

    private void showDialog(DialogFragment dialog) {
        VideosFragment videos = getVideosFragment();
        if (videos != null) {
            // The feed hears of the overlay before it shows; onOverlayDialogDismiss reverses this.
            videos.onOverlayOpened();
        }
        // Tagged so onIncompatibleOverlayOrientation can find and dismiss it.
        dialog.show(getSupportFragmentManager(), TAG_DIALOG);
    }

    /**
     * The frame at the position as a cached file, or null when the player has none.
     */
    private String saveFrame(long positionMs) {
        Bitmap frame = mPlaybackManager.getLocalPlayer().getFrameAt(positionMs);
        if (frame == null) {
            return null;
        }
        // One fixed file in the cache directory: each save overwrites the previous one, so only
        // the newest frame's path is current.
        File file = new File(getCacheDir(), "moment_frame.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; try-with-resources closes the stream on both paths, and a
            // failure returns null like a missing frame.
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            DPLog.e(e);
            return null;
        }
    }

    // ---- search ----

    private void onSearchStateChanged(SearchState state) {
        // ACTIVE pushes the query state once, even if ACTIVE repeats.
        if (state == SearchState.ACTIVE && !mNavigationViewModel.isCurrentState(NavigationState.SEARCH_QUERY)) {
            mNavigationViewModel.onSearchQueryOpen();
        } else if (state == SearchState.IDLE) {
            // IDLE removes the results fragment and pops the query state if it is on top.
            Fragment results = getSupportFragmentManager().findFragmentById(R.id.search);
            if (results != null) {
                getSupportFragmentManager().beginTransaction().remove(results).commit();
            }
            mNavigationViewModel.popStateIfEquals(NavigationState.SEARCH_QUERY);
        }
    }

    /**
     * Movies and series show as a grid; videos and scenes play as the search channel.
     */
    private void onSearchResults(SearchState.Result result) {
        // The filter is stored on the shared SEARCH channel object, so every later reader of that
        // channel sees the latest one.
        Channel.SEARCH.searchFilterType = result.getFilterType();
        if (result.getFilterType() == SearchState.FilterType.MOVIES || result.getFilterType() == SearchState.FilterType.SERIES) {
            // Grid results stop the feed first, and the grid replaces whatever the search
            // container held; empty items with an empty query do nothing.
            stopVideos();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search, MoviesGridFragment.newInstance(Channel.SEARCH, result.getItems()))
                    .commit();
            mNavigationViewModel.onMoviesSearchResultsDisplayed();
        } else if (!result.getItems().isEmpty() || !result.getQuery().isEmpty()) {
            // A query with no match empties the feed, which then shows its empty view.
            playChannel(null, Channel.SEARCH, result.getItems(), 0);
        }
    }

    // ---- navigation ----

    @Override
    public void onBackPressed() {
        // With the parental gate on top, back goes to the default back stack pop.
        if (hasParentalGateFragmentOnTopBackStack()) {
            super.onBackPressed();
            return;
        }
        // An open menu only closes.
        if (mNavigationViewModel.isLeftMenuOpened()) {
            mNavigationViewModel.toggleLeftMenu(false);
            return;
        }
        VideosFragment videos = getVideosFragment();
        NavigationState state = mNavigationViewModel.getCurrentNavigationState();
        // Back during ads tells the ads manager and pops ADS, then falls through to the state
        // beneath, so one press also closes the feed or the query.
        if (state == NavigationState.ADS) {
            mAdsManager.onUiEvent(UIEvent.BACK_PRESSED);
            mNavigationViewModel.popState();
            state = mNavigationViewModel.getCurrentNavigationState();
        }
        if (state == NavigationState.SEARCH_QUERY) {
            // The query closes through the repository, whose IDLE state onSearchStateChanged
            // handles.
            searchRepository.idle();
        } else if (state == NavigationState.VIDEOS) {
            // An open live chat closes first and the feed stays.
            if (videos != null && videos.hideLiveChatIfNeed()) {
                return;
            }
            closeVideos();
            // After the feed pops, a movie info screen beneath it is shown again, and an empty
            // stack gets CONTENT_MENU back so a state is always present.
            MovieInfoFragment movieInfo = MovieInfoFragment.findFragment(this);
            if (mNavigationViewModel.isCurrentState(NavigationState.MOVIE_INFO) && movieInfo != null) {
                getSupportFragmentManager().beginTransaction().show(movieInfo).commit();
            }
            if (mNavigationViewModel.isStackEmpty()) {
                mNavigationViewModel.pushState(NavigationState.CONTENT_MENU);
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Screens stacked on the content: channel details, movie info, live events, profile, plans.
     */
    private void showRouted(Fragment fragment) {
        // Each routed screen replaces the previous one in R.id.fragment and is named by its class
        // on the back stack; onBackStackChanged then pushes its state through pushStateFor.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    private void clearRoutedScreens() {
        FragmentManager fm = getSupportFragmentManager();
        // Skipped while the parental gate is on top, which leaves the gate and everything under it
        // in place.
        if (fm.getBackStackEntryCount() > 0 && !hasParentalGateFragmentOnTopBackStack()) {
            // Immediate, so their states are popped before the new content's state is pushed.
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Each screen added to the back stack pushes its navigation state, popped with it; the
     * parental gate's entry pushes none.
     */
    private void onBackStackChanged() {
        FragmentManager fm = getSupportFragmentManager();
        int size = fm.getBackStackEntryCount();
        // Shrinking: entries are removed from the end and pop a state only if they pushed one.
        // Example: flags [true, false] and a count of 1 remove the false flag without a pop.
        while (mBackStackStates.size() > size) {
            if (mBackStackStates.remove(mBackStackStates.size() - 1) && !mNavigationViewModel.isStackEmpty()) {
                mNavigationViewModel.popState();
            }
        }
        // Growing: each new entry records whether it pushed, taking its state from the fragment
        // now in R.id.fragment.
        while (mBackStackStates.size() < size) {
            boolean gate = GATE_BACK_STACK.equals(fm.getBackStackEntryAt(mBackStackStates.size()).getName());
            mBackStackStates.add(!gate);
            if (!gate) {
                pushStateFor(fm.findFragmentById(R.id.fragment));
            }
        }
    }

    private void pushStateFor(Fragment fragment) {
        if (fragment instanceof MovieInfoFragment) {
            mNavigationViewModel.onMovieInfoSelected();
        } else if (fragment instanceof ChannelDetailsFragment) {
            mNavigationViewModel.onChannelDetailsFragmentAdded();
        } else if (fragment instanceof LiveEventInactiveFragment) {
            mNavigationViewModel.pushState(NavigationState.LIVE_EVENT_INACTIVE);
        } else if (fragment instanceof UserInfoFragment) {
            mNavigationViewModel.pushState(NavigationState.PROFILE);
        } else if (fragment instanceof ConfirmSubscriptionFragment) {
            mNavigationViewModel.pushState(NavigationState.CONFIRM_SUBSCRIPTION);
        } else if (fragment instanceof SubscriptionsFragment) {
            mNavigationViewModel.onSubscribeScreenFragmentAdded();
        } else {
            mNavigationViewModel.onUnspecifiedFragmentAdded();
        }
    }

    /**
     * Shows the containers of the state on top; the side menu lies over the state below it.
     */
    private void applyNavigationState() {
        NavigationState state = mNavigationViewModel.getCurrentNavigationState();
        // With the menu on top, containers follow the state beneath it, so a playing feed keeps
        // playing behind the menu.
        boolean menu = state == NavigationState.LEFT_MENU;
        if (menu) {
            state = mNavigationViewModel.getPrevNavigationState();
        }
        View leftMenu = findViewById(R.id.left_menu);
        // The menu, shade and content slide change only when the menu's visibility actually flips;
        // the content moves right by the menu width.
        if (menu != (leftMenu.getVisibility() == View.VISIBLE)) {
            leftMenu.setVisibility(menu ? View.VISIBLE : View.GONE);
            mShadeView.setVisibility(menu ? View.VISIBLE : View.GONE);
            contentView.animate().translationX(menu ? getResources().getDimensionPixelSize(R.dimen.left_menu_width) : 0);
        }
        // A null state, an empty stack, counts as the feed; the feed becomes INVISIBLE rather than
        // GONE, so it stays laid out while hidden.
        boolean videos = state == null || state.isOneOf(NavigationState.VIDEOS, NavigationState.ADS,
                NavigationState.INFO, NavigationState.ADD_MOMENT, NavigationState.SHARE_MOMENT);
        boolean content = state != null && state.isOneOf(NavigationState.CONTENT_MENU,
                NavigationState.EPG_PORTRAIT, NavigationState.EPG_LANDSCAPE);
        mVideosContainer.setVisibility(videos ? View.VISIBLE : View.INVISIBLE);
        mOverlayContainer.setVisibility(content ? View.VISIBLE : View.GONE);
        mSearchContainer.setVisibility(state == NavigationState.SEARCH_QUERY ? View.VISIBLE : View.GONE);
        // R.id.fragment, the routed screens' container, shows for every other state.
        findViewById(R.id.fragment).setVisibility(!videos && !content && state != NavigationState.SEARCH_QUERY
                ? View.VISIBLE : View.GONE);
        // Returning to a query that is not idle makes search active again.
        if (state == NavigationState.SEARCH_QUERY && !searchRepository.isIdle()) {
            searchRepository.active();
        }
        // Playback reacts only when feed visibility changes, not on every state change.
        if (videos != mVideosVisible) {
            mVideosVisible = videos;
            if (videos) {
                mPlaybackManager.resumeLocalPlayerIfNeeded();
            } else {
                pausePlayback();
            }
        }
    }

    // ---- intents: deep links from Splash, the second screen's video ----

    private void handleIntent(Intent intent) {
        // Extras are removed after use, so a later call with the same intent does not repeat them.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            return;
        }
        // Sign-up from Welcome asks for the profile through Main's intent.
        if (extras.getBoolean(EmailAuthActivity.EXTRA_SHOW_PROFILE, false)) {
            intent.removeExtra(EmailAuthActivity.EXTRA_SHOW_PROFILE);
            showRouted(UserInfoFragment.newInstance(true,
                    extras.getBoolean(EmailAuthActivity.EXTRA_SHOW_NOTIFICATION_DIALOG, false)));
        }
        VideoItem secondScreenVideo = (VideoItem) extras.getSerializable("video");
        // A second-screen video plays alone at its position and ends the handling; it needs its
        // own channel or a current one, or nothing plays.
        if (secondScreenVideo != null) {
            intent.removeExtra("video");
            Channel channel = secondScreenVideo.getChannel() != null ? secondScreenVideo.getChannel() : mData.getChannel();
            if (channel != null) {
                // Defaults to 0 when absent; getStartPosition consumes it as the start in ms.
                mPendingPosition = extras.getLong("playback_position", 0);
                playChannel(null, channel, new ArrayList<>(Arrays.asList(secondScreenVideo)), 0);
            }
            return;
        }
        String contentType = extras.getString("contentType");
        String channelId = extras.getString("channelId");
        String videoId = extras.getString("videoId");
        // Only contentType is removed; the ids stay but are ignored without it.
        intent.removeExtra("contentType");
        if (contentType == null) {
            return;
        }
        // epg opens the EPG menu item whose tab matches epgId.
        if ("epg".equals(contentType)) {
            openEpg(extras.getString("epgId"));
            return;
        }
        if (channelId == null) {
            return;
        }
        // A cached channel is used as it is; otherwise its details are requested.
        Channel cached = mCacheRepository.getChannelByUid(channelId);
        Single<Channel> channel = cached != null ? Single.just(cached) : mDataRepository.getChannelDetails(channelId);
        Single<VideoItem> video;
        // movie and video types use videoId, series uses seriesId, and an unknown type leaves
        // video null so only the channel opens.
        switch (contentType) {
            case "movie":
                video = mDataRepository.getMovie(videoId);
                break;
            case "series":
                video = mDataRepository.getSeries(extras.getString("seriesId"));
                break;
            case "video":
            case "episode":
            case "live":
                video = mDataRepository.getVideo(videoId);
                break;
            default:
                video = null;
                break;
        }
        boolean movie = "movie".equals(contentType) || "series".equals(contentType);
        if (video == null) {
            // Movie, series and live-event channels open their details, as from the directory.
            mDisposables.add(channel.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(c -> {
                        if (c.isMovie() || c.isSeries() || c.isLiveEvents()) {
                            showRouted(ChannelDetailsFragment.newInstance(c));
                        } else {
                            onChannelSelected(null, c, 0, null);
                        }
                    }, DPLog::e));
        } else {
            // Channel and video are fetched together; a failure of either is only logged and
            // nothing opens.
            mDisposables.add(Single.zip(channel, video, (c, v) -> new Object[]{c, v})
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pair -> {
                        Channel c = (Channel) pair[0];
                        VideoItem v = (VideoItem) pair[1];
                        // Movies and series open their info screen; other types go through
                        // onChannelSelected as a one-item queue, which also routes live events to
                        // their screens.
                        if (movie) {
                            onMovieSelected(c, v);
                        } else {
                            onChannelSelected(null, c, 0, new ArrayList<>(Arrays.asList(v)));
                        }
                    }, DPLog::e));
        }
    }

    private void openEpg(String epgId) {
        Consumer consumer = mData.getConsumer();
        if (consumer == null || consumer.getLeftMenu() == null) {
            return;
        }
        for (LeftMenuItem item : consumer.getLeftMenu().getItems()) {
            if (!LeftMenuItem.TYPE_EPG.equals(item.getType())) {
                continue;
            }
            // An empty epgId takes the first tab of the first EPG item, otherwise the first tab
            // with that id; items without tabs are passed over, and with no match nothing opens.
            for (int i = 0; i < item.getTabs().size(); i++) {
                if (TextUtils.isEmpty(epgId) || epgId.equals(item.getTabs().get(i).getId())) {
                    onLeftMenuItemSelected(item, i);
                    return;
                }
            }
        }
    }

    // ---- fragments ----

    private VideosFragment getVideosFragment() {
        // Null before the feed is added; callers check before use.
        return (VideosFragment) getSupportFragmentManager().findFragmentById(R.id.videos);
    }

    private LeftMenuFragment getLeftMenuFragment() {
        return (LeftMenuFragment) getSupportFragmentManager().findFragmentById(R.id.left_menu);
    }

    private ArrayList<BaseActionBarFragment> getActionBars() {
        ArrayList<BaseActionBarFragment> result = new ArrayList<>();
        for (String tag : new String[]{TAG_AB_PORT, TAG_AB_LAND}) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            // Bars without a view yet are skipped, so callers during onCreate touch only created
            // views.
            if (fragment instanceof BaseActionBarFragment && fragment.getView() != null) {
                result.add((BaseActionBarFragment) fragment);
            }
        }
        return result;
    }
}
