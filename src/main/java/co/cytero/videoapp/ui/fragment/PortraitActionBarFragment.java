/*
 * Drives a portrait action bar that switches between a logo and channel title on one side and an
 * animated search field on the other, following the search state published by an injected search
 * repository. onCreateView binds views, injects dependencies and subscribes to state changes and
 * to debounced text changes; each settled query is sent to the repository and schedules the
 * keyboard to hide. onStart reads the search options and channel from the arguments to show, order
 * and preselect the search tabs. The open and close buttons only move the repository between
 * active and idle, and the state subscription reacts by resizing the search container with a width
 * animation and fading the logo. The state and text subscriptions share one CompositeDisposable
 * that is cleared in onDestroyView.
 */
package co.cytero.videoapp.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.SearchOptions;
import co.cytero.core.util.CoreLogTags;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState;
import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;
import co.cytero.videoapp.ui.viewmodel.search.SearchState;
import co.cytero.videoapp.util.ActivityUtil;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.AppSettings;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class PortraitActionBarFragment extends BaseActionBarFragment {
    /** Delay before the soft keyboard is hidden after a search query was typed */
    private static final long KEYBOARD_VISIBLE_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
    /**
     * Source of the search state stream and receiver of the query and filter type; it is assigned
     * in onCreateView after the views are bound, so anything using it must run after that point.
     */
    @Inject
    public ISearchRepository searchRepository;
    /**
     * Tab checked whenever search returns to IDLE; starts as the movies tab, and onStart replaces
     * it with the first visible tab while the repository is idle.
     */
    private int defaultSearchTabId = R.id.search_tab_movies;
    /**
     * Handler on the thread that creates the fragment, used only to delay and cancel the
     * keyboard-hiding runnable.
     */
    private Handler mHandler = new Handler();
    private static final String ARG_SEARCH_OPTIONS = "search_options";
    private static final String ARG_CHANNEL = "channel";
    protected View mChannelTitleContainer;
    protected TextView mChannelTitleView;
    protected View rightButtons;
    protected AppCompatImageView mCloseButton;
    protected ImageButton mOpenSearchButton;
    protected View mCloseSearchButton;
    /** Maximum possible width for search container */
    private int mSearchViewMaxWidth = 0;
    protected View mSearchContainer;
    protected EditText mSearchEditText;
    protected RadioGroup mSearchTabs;
    protected View mSearchProgressView;
    protected View mLogoView;
    /**
     * Kept outside compositeDisposable and disposed in onPause; it is created in setupEvents, so
     * onPause relies on setupEvents having run first.
     */
    private Disposable mSearchQueryActionSubscriber;
    /**
     * Holds the search-state and text-change subscriptions; onDestroyView calls clear rather than
     * dispose, so the container can take new subscriptions when the view is created again.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Both values are stored as Serializable arguments and read back in onStart; searchOptions
     * goes to updateSearchTabs, which dereferences it, while a null channel only fades the title
     * out.
     */
    public static PortraitActionBarFragment newInstance(SearchOptions searchOptions, Channel channel){
        Bundle args = new Bundle();
        args.putSerializable(ARG_SEARCH_OPTIONS, searchOptions);
        args.putSerializable(ARG_CHANNEL, channel);
        PortraitActionBarFragment fragment = new PortraitActionBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // get maximum possible width for apply animation, because on
        // start animation search field width already has changed
        mSearchContainer.post(() -> mSearchViewMaxWidth = mSearchContainer.getMeasuredWidth());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action_bar, container, false);
        // Binding happens before initViews, so the view fields are set by the time initViews
        // touches them.
        ButterKnife.bind(this, view);
        initViews(view);
        // Injection comes after binding; observeSearchState and the text pipeline below need
        // searchRepository, so they must stay after this call.
        CyteroApplication application = (CyteroApplication)getActivity().getApplication();
        application.getAppComponent().inject(this);

        observeSearchState();

        // Each text change becomes a string, repeats are dropped, and only a value that stays
        // unchanged for one second is delivered; typing "cat" quickly gives a single "cat" query
        // about a second after the last key. debounce emits on a background scheduler, hence
        // observeOn before touching views. The current text is also emitted on subscription, so an
        // initial empty query reaches the repository too.
        compositeDisposable.add(
                RxTextView.textChanges(mSearchEditText)
                .map(CharSequence::toString)
                .distinctUntilChanged()
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> {
                    DPLog.it(CoreLogTags.SEARCH_API, "Search query: [%s]", query);
                    searchRepository.setFilterQuery(query, false);
                    // Any pending hide is cancelled first, so the five-second countdown restarts
                    // from the latest delivered query; an empty query leaves the keyboard up with
                    // nothing scheduled.
                    mHandler.removeCallbacks(mHideKeyboardRunnable);
                    if(query.length() > 0) {
                        mHandler.postDelayed(mHideKeyboardRunnable, KEYBOARD_VISIBLE_TIMEOUT);
                    }
                }));
        return view;
    }

    @Override
    public void initViews(View fragmentView) {
        super.initViews(fragmentView);
        mCloseButton.setVisibility(View.GONE);
        getMenuButton().setVisibility(View.VISIBLE);
        mChannelTitleContainer.setVisibility(View.VISIBLE);
        getRightButtonsContainer().setVisibility(View.VISIBLE);
        mOpenSearchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Maps each state to a layout: WAITING_ACTIVE hides the search views without animating the
     * container, ACTIVE shows the field and tabs, opens the keyboard and expands the container,
     * IDLE clears the text, hides the tabs and collapses the container. There is no observeOn
     * here, so the view changes run on whatever thread the repository emits on.
     */
    private void observeSearchState(){
        compositeDisposable.add(searchRepository.onFeatureStateChanged()
                .subscribe(state -> {
            switch (state) {
                case WAITING_ACTIVE:
                    mSearchEditText.setVisibility(View.INVISIBLE);
                    rightButtons.setVisibility(View.VISIBLE);
                    mSearchTabs.setVisibility(View.INVISIBLE);
                    mSearchContainer.setVisibility(View.INVISIBLE);
                    AnimUtil.showWithFade(mLogoView);
                    break;
                case ACTIVE:
                    rightButtons.setVisibility(View.INVISIBLE);
                    mSearchEditText.setVisibility(View.VISIBLE);
                    mSearchTabs.setVisibility(View.VISIBLE);
                    ActivityUtil.showSoftKeyboardNow(getActivity(), mSearchEditText);
                    openSearchContainerAnimation();
                    searchRepository.setFilterQuery(mSearchEditText.getText().toString(), true);
                    AnimUtil.hideWithFade(mLogoView);
                    break;
                case IDLE:
                    rightButtons.setVisibility(View.VISIBLE);
                    // Clearing the text also feeds the text-change pipeline, which a second later
                    // sends an empty query to the repository.
                    mSearchEditText.setText("");
                    mSearchTabs.setVisibility(View.GONE);
                    closeSearchContainerAnimation();
                    AnimUtil.showWithFade(mLogoView);
                    // Checked after the tabs are hidden; while the tab listener is installed, a
                    // change of checked tab here also sets the repository's filter type.
                    mSearchTabs.check(defaultSearchTabId);
                    break;
            }
        }));
    }

    @Override
    public void onStart() {
        Bundle args = getArguments();
        if(args != null){
            SearchOptions searchOptions = (SearchOptions)args.getSerializable(ARG_SEARCH_OPTIONS);
            updateSearchTabs(searchOptions);

            if (searchRepository.isIdle()){
                defaultSearchTabId = getDefaultSearchTabId();
                mSearchTabs.check(defaultSearchTabId);
                searchRepository.setDefaultFilterType(getFilterTypeById(defaultSearchTabId));
            }

            Channel channel = (Channel)args.getSerializable(ARG_CHANNEL);
            refreshChannelInfo(channel);
            // For a search channel the tabs are shown and the tab listener is removed, so later
            // checks no longer update the repository's filter type; a non-search channel hides the
            // tabs, and a null channel leaves them as they are.
            if (channel != null){
                if (channel.isSearch()){
                    mSearchTabs.setVisibility(View.VISIBLE);
                    mSearchTabs.setOnCheckedChangeListener(null);
                }else{
                    mSearchTabs.setVisibility(View.GONE);
                }
            }
        }
        super.onStart();
    }

    /**
     * Scans the children in their current order and returns the id of the first visible one; if
     * every tab is hidden, the previous default is kept. Example: with movies hidden and the order
     * series, videos, the series tab id is returned.
     */
    private int getDefaultSearchTabId(){
        for (int i = 0; i < mSearchTabs.getChildCount(); i++) {
            View tab = mSearchTabs.getChildAt(i);
            if (tab.getVisibility() == View.VISIBLE){
                return tab.getId();
            }
        }
        return defaultSearchTabId;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any pending delayed hide is cancelled and the keyboard is hidden at once; clearing the
        // composite then stops the state and text subscriptions, which refer to views of the
        // destroyed layout.
        hideKeyboardNow();
        compositeDisposable.clear();
    }

    @Override
    public void showSearchProgress(){
        // The progress indicator and the close-search button are always toggled opposite to each
        // other.
        mSearchProgressView.setVisibility(View.VISIBLE);
        mCloseSearchButton.setVisibility(View.GONE);
    }

    @Override
    public void hideSearchProgress(){
        mSearchProgressView.setVisibility(View.GONE);
        mCloseSearchButton.setVisibility(View.VISIBLE);
    }

    /**
     * A single shared instance, so removeCallbacks cancels exactly the hide posted by the text
     * pipeline.
     */
    private Runnable mHideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            ActivityUtil.hideSoftKeyboard(getActivity(), mSearchEditText);
        }
    };

    /**
     * Cancels a delayed hide before running it inline, so the keyboard is not hidden a second time
     * five seconds later.
     */
    public void hideKeyboardNow(){
        mHandler.removeCallbacks(mHideKeyboardRunnable);
        mHideKeyboardRunnable.run();
    }

    @Override
    protected void setSearchVisibility(boolean isVisible, boolean animated) {
        // Only the open-search button is toggled; the base class's changeVisibilityState applies
        // the animated flag.
        changeVisibilityState(mOpenSearchButton, isVisible, animated);
    }

    /**
     * Visibility is set first from the options, then each tab is moved to the index of its name in
     * the stored order. Example: the order {"series", "movies"} moves series to 0 and then movies
     * to 1, leaving the other tabs after them. Unknown names are skipped but still use up their
     * index, so {"movies", "x", "series"} puts series at 2.
     */
    public void updateSearchTabs(SearchOptions searchOptions){
        setSearchTabVisibility(R.id.search_tab_movies, searchOptions.getShowMovies());
        setSearchTabVisibility(R.id.search_tab_series, searchOptions.getShowSeries());
        setSearchTabVisibility(R.id.search_tab_videos, searchOptions.getShowVideos());
        setSearchTabVisibility(R.id.search_tab_moments, searchOptions.getShowMoments());
        String[] sortedSearchTypes = AppSettings.getSortedSearchTypes();
        for(int i = 0; i < sortedSearchTypes.length; i++){
            String sortedSearchType = sortedSearchTypes[i];
            switch (sortedSearchType){
                case "movies":
                    moveSearchItem(R.id.search_tab_movies, i);
                    break;
                case "series":
                    moveSearchItem(R.id.search_tab_series, i);
                    break;
                case "videos":
                    moveSearchItem(R.id.search_tab_videos, i);
                    break;
                case "moments":
                    moveSearchItem(R.id.search_tab_moments, i);
                    break;
            }
        }
    }

    /**
     * Removing the view and adding it back at newPosition shifts the views between the old and new
     * places by one.
     */
    private void moveSearchItem(int id, int newPosition){
        View view = mSearchTabs.findViewById(id);
        mSearchTabs.removeView(view);
        mSearchTabs.addView(view, newPosition);
    }

    private void setSearchTabVisibility(int id, boolean visible){
        View tab = mSearchTabs.findViewById(id);
        // Hidden tabs use GONE, so they take no space and getDefaultSearchTabId skips them.
        tab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        // Only the IME-action subscription is dropped here; the text and state subscriptions stay
        // until onDestroyView.
        super.onPause();
        if (!mSearchQueryActionSubscriber.isDisposed()){
            mSearchQueryActionSubscriber.dispose();
        }
    }

    @Override
    protected void setupEvents() {
        super.setupEvents();
        // Pressing the keyboard's search action hides the keyboard at once instead of waiting for
        // the five-second delay.
        mSearchQueryActionSubscriber = RxTextView.editorActions(mSearchEditText)
                .subscribe(action -> {
                    if (action == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboardNow();
            }
        });

        // onStart removes this listener again for search channels.
        mSearchTabs.setOnCheckedChangeListener(mSearchTabChangeListener);
    }

    private RadioGroup.OnCheckedChangeListener mSearchTabChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A tab id outside the four known tabs reaches the repository as a null filter type.
            searchRepository.setFilterType( getFilterTypeById(checkedId));
        }
    };

    /**
     * The moments tab maps to SCENES and the other three tabs to matching types; any other id
     * returns null, which callers pass on as is.
     */
    private SearchState.FilterType getFilterTypeById(int checkedId){
        switch (checkedId) {
            case R.id.search_tab_moments:
                return SearchState.FilterType.SCENES;
            case R.id.search_tab_movies:
                return SearchState.FilterType.MOVIES;
            case R.id.search_tab_series:
                return SearchState.FilterType.SERIES;
            case R.id.search_tab_videos:
                return SearchState.FilterType.VIDEOS;
        }
        return null;
    }

    /**
     * Only the repository state changes here; the layout follows through the state subscription.
     */
    protected void onOpenSearchClick() {
        searchRepository.active();
    }

    protected void onCloseSearchClick() {
        searchRepository.idle();
    }

    /**
     * Writes each animated int straight into the container's layout width, so the container is
     * resized through layout rather than scaled.
     */
    private class SearchContainerWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int animatedValue = (Integer)animation.getAnimatedValue();
            ViewGroup.LayoutParams lp = mSearchContainer.getLayoutParams();
            lp.width = animatedValue;
            mSearchContainer.setLayoutParams(lp);
        }
    }

    private void openSearchContainerAnimation(){
        // Falls back to the current measured width if the post in onActivityCreated has not stored
        // one yet.
        if (mSearchViewMaxWidth == 0){
            mSearchViewMaxWidth = mSearchContainer.getMeasuredWidth();
        }
        // Grows from zero to the recorded full width using the default duration. The container
        // becomes visible as soon as the animation starts.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, mSearchViewMaxWidth);
        valueAnimator.addUpdateListener(new SearchContainerWidthUpdateListener());
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mSearchContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    private void closeSearchContainerAnimation(){
        // Falls back to the current measured width if no width was recorded; the container then
        // shrinks from that width to zero over 400 ms, hiding the keyboard when the animation
        // starts.
        if (mSearchViewMaxWidth == 0){
            mSearchViewMaxWidth = mSearchContainer.getMeasuredWidth();
        }
        ObjectAnimator searchBoxAnimator = ObjectAnimator.ofInt(mSearchContainer, "width", mSearchViewMaxWidth, 0)
                .setDuration(400);
        searchBoxAnimator.addUpdateListener(new SearchContainerWidthUpdateListener());
        searchBoxAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hideKeyboardNow();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After collapsing, the container is made invisible and its width is set back to
                // MATCH_PARENT, so a later measurement reflects the full width rather than zero.
                mSearchContainer.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams layoutParams = mSearchContainer.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mSearchContainer.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        searchBoxAnimator.start();
    }

    @Override
    public void refreshChannelInfo(Object object) {
        // getActivity is null when the fragment is not attached; the two-argument version handles
        // that case.
        refreshChannelInfo(getActivity(), object);
    }

    @Override
    public void refreshChannelInfo(Context context, Object object) {
        DPLog.dtrace(3, "refreshChannelInfo by object: %s", object);
        // With no context, details of the navigation state, the object and whether the fragment is
        // added are logged to Crashlytics, and nothing on screen changes.
        if (context == null){
            StringBuilder builder = new StringBuilder();
            builder.append("Method refreshChannelInfo calling with activity == null, ");
            if (getNavigationViewModel() != null) {
                builder.append("mNavigationViewModel last change = ")
                        .append(getNavigationViewModel().getLastChange().getValue())
                        .append(", ");
            }
            builder.append("received object = ").append(object).append(", ")
                    .append("Fragment is added = ").append(isAdded())
                    .append(".");
            Crashlytics.log(builder.toString());
            return;
        }
        // The title is shown only for a non-null object while navigation is in VIDEOS; otherwise
        // it fades out. A Playlist only sets the title, a Channel also shows or hides the tabs by
        // isSearch, and an object of another type leaves the title container as it is.
        boolean safeRefresh = object != null && getNavigationViewModel().isCurrentState(NavigationState.VIDEOS);
        if (safeRefresh){
            if(object instanceof Playlist){
                AnimUtil.showWithFade(mChannelTitleContainer);
                mChannelTitleView.setText(((Playlist) object).getTitle());
            } else if (object instanceof Channel){
                AnimUtil.showWithFade(mChannelTitleContainer);
                mChannelTitleView.setText(((Channel) object).getTitle());
                if (((Channel) object).isSearch()){
                    mSearchTabs.setVisibility(View.VISIBLE);
                } else {
                    mSearchTabs.setVisibility(View.GONE);
                }
            }
        }else{
            AnimUtil.hideWithFade(mChannelTitleContainer);
        }
    }
}
