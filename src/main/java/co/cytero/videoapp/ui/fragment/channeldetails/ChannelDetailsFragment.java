/*
 * Shows a channel's header and a grid of its videos. The channel arrives either serialized in the
 * arguments or as a uid looked up in the cache repository during onCreate, and if it is still
 * missing it is fetched through the data repository once the activity exists. bindChannelDetails
 * then fills the title, thumbnail and artwork, builds the grid and requests the item list, which
 * is submitted to the adapter. Column count and cell size follow orientation and content type and
 * are recomputed on every configuration change. Both subscriptions live in one CompositeDisposable
 * that is disposed with the view.
 */
package co.cytero.videoapp.ui.fragment.channeldetails;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.analytics.Screen;
import co.cytero.core.analytics.ScreenSelection;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.adapter.SpacesItemDecoration;
import co.cytero.videoapp.ui.fragment.BaseSelectChannelFragment;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.view.CyteroImageView;
import co.cytero.videoapp.util.ImageUtil;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.ScreenUtil;
import co.cytero.videoapp.util.ShareUrlHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ChannelDetailsFragment extends BaseSelectChannelFragment {

    private static final String ARG_CHANNEL_DETAILS = "channel_details";
    private static final String ARG_CHANNEL_ID = "channel_id";
    /**
     * Keyed by Configuration orientation values; updateGridLayout reads the entry for the current
     * orientation.
     */
    private static final Map<Integer, Integer> VIDEO_COLS = new HashMap<Integer, Integer>() {{
            put(Configuration.ORIENTATION_PORTRAIT, 2);
            put(Configuration.ORIENTATION_LANDSCAPE, 3);
    }};
    /**
     * Used instead when the channel is a movie or series, giving one extra column in each
     * orientation.
     */
    private static final Map<Integer, Integer> MOVIE_COLS = new HashMap<Integer, Integer>() {{
            put(Configuration.ORIENTATION_PORTRAIT, 3);
            put(Configuration.ORIENTATION_LANDSCAPE, 4);
    }};
    /**
     * Height over width of a 16:9 frame, so a 360 px wide cell is round(202.5) = 203 px tall.
     */
    private static final float VIDEO_ASPECT_RATIO = 9f / 16f;
    /**
     * Makes cells taller than they are wide, so a 240 px wide cell is round(343.18) = 343 px tall.
     */
    private static final float MOVIE_ASPECT_RATIO = 1.4299065F;

    @Inject
    public IDataRepository mDataRepository;

    @Inject
    public ICacheRepository mCacheRepository;

    protected View mLandFakeActionBar;
    protected View mLoadingProgressView;
    protected View mTitleContainer;
    protected CyteroImageView mArtworkView;
    protected ImageView mThumbView;
    protected TextView mTitleView;
    protected RecyclerView mVideosGrid;

    /**
     * Starts at 2 until updateGridLayout reads the map; bindChannelDetails builds its layout
     * manager with the current value, and adjustOrientation corrects it right after.
     */
    private int mColCount = 2;
    /**
     * Cell size in pixels, derived in updateGridLayout and handed to the spacing decoration.
     */
    private int mItemWidth;
    private int mItemHeight;
    private float mItemAspectRatio = VIDEO_ASPECT_RATIO;
    /**
     * Switched to MOVIE_COLS in bindChannelDetails; nothing here switches it back.
     */
    private Map<Integer, Integer> mColCountConfig = VIDEO_COLS;

    private Channel mChannelDetails;
    private CompositeDisposable mCompositeDisposable;
    private Unbinder mUnbinder = null;

    public static ChannelDetailsFragment newInstance(Channel channelDetails) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CHANNEL_DETAILS, channelDetails);
        ChannelDetailsFragment fragment = new ChannelDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ChannelDetailsFragment newInstance(String channelUid) {
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_ID, channelUid);
        ChannelDetailsFragment fragment = new ChannelDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Injection must come before the branch below, which reads mCacheRepository.
        CyteroApplication.getInstance().getAppComponent().inject(this);
        // A serialized channel takes priority over an id; if the cache lookup yields null,
        // onActivityCreated falls back to requesting the channel by id.
        if (args != null && args.containsKey(ARG_CHANNEL_DETAILS)) {
            mChannelDetails = (Channel) args.getSerializable(ARG_CHANNEL_DETAILS);
        } else if (args != null && args.containsKey(ARG_CHANNEL_ID)) {
            String uid = args.getString(ARG_CHANNEL_ID, null);
            mChannelDetails = mCacheRepository.getChannelByUid(uid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel_details, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        // A fresh composite is made for each view, because onDestroyView disposes the previous one
        // and a disposed composite would immediately dispose anything added to it later.
        mCompositeDisposable = new CompositeDisposable();
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onConfigurationChanged(newConfig);
        // Recomputes columns, cell size and the landscape bar for the new orientation without
        // recreating the view.
        adjustOrientation(newConfig.orientation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mChannelDetails != null) {
            bindChannelDetails();
        } else {
            requestChannelDetails();
        }
    }

    private VideosAdapter getVideosAdapter() {
        return (VideosAdapter) mVideosGrid.getAdapter();
    }

    private void requestChannelDetails() {
        Bundle arguments = getArguments();
        // With neither argument there is nothing to fetch, and the screen stays without content.
        if (arguments == null || !arguments.containsKey(ARG_CHANNEL_ID)) {
            return;
        }
        showLoadingProgress();
        final String channelId = arguments.getString(ARG_CHANNEL_ID);
        mCompositeDisposable.add(mDataRepository.getChannelDetails(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channel -> {
                    mChannelDetails = channel;
                    // The spinner stays up on success, because bindChannelDetails goes on to
                    // request the videos, and that request hides it.
                    bindChannelDetails();
                }, e -> {
                    hideLoadingProgress();
                    AlertHelper.toast(getActivity(), R.string.error_request_failed);
                }));
    }

    /**
     * Captures the current column count and cell size, so a new decoration is needed whenever
     * updateGridLayout changes them.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        final int spacing = getResources().getDimensionPixelSize(R.dimen.small_margin);
        return new SpacesItemDecoration(spacing, mColCount, mItemWidth, mItemHeight);
    }

    private void bindChannelDetails() {
        DPLog.d("Content type: [%s]", mChannelDetails.getContentType());
        // Movies and series switch to the movie column map and aspect ratio; these must be set
        // before adjustOrientation, at the end of this method, reads them.
        if (mChannelDetails != null && mChannelDetails.getContentType() != null && (mChannelDetails.isMovie() || mChannelDetails.isSeries())) {
            mColCountConfig = MOVIE_COLS;
            mItemAspectRatio = MOVIE_ASPECT_RATIO;
        }
        mTitleContainer.setVisibility(View.VISIBLE);
        mTitleView.setText(mChannelDetails.getTitle());
        bindThumb();
        bindArtwork();
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), mColCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mVideosGrid.setLayoutManager(layoutManager);
        // On a tap, if the cached item list still holds the same video at that position, the whole
        // list and the index are sent; otherwise only the tapped video is. Example: position 5
        // with 3 cached items sends just the video.
        VideosAdapter videosAdapter = new VideosAdapter(mChannelDetails, (position, video) -> {
            ArrayList<VideoItem> items = mCacheRepository.getChannelsItems(mChannelDetails.getChannelId());
            if (items.size() > position && items.get(position).getUid().equals(video.getUid())) {
                sendChannelSelected(null, mChannelDetails, position, items);
            } else {
                sendChannelSelected(null, mChannelDetails, video);
            }
        });
        mVideosGrid.setAdapter(videosAdapter);
        mVideosGrid.addItemDecoration(createItemDecoration());
        mVideosGrid.addOnScrollListener(mScrollListener);
        requestChannelVideos();
        // Runs last so the grid gets the column count and cell size for the current orientation
        // and for the content type chosen above.
        adjustOrientation(getResources().getConfiguration().orientation);
    }

    private void bindThumb() {
        // A thumbnail flagged as hidden is removed; otherwise it is loaded center-cropped, with
        // the launcher icon as the default image.
        if (!mChannelDetails.isThumbnailShown()) {
            mThumbView.setVisibility(View.GONE);
        } else {
            ImageUtil.builder()
                    .setView(mThumbView)
                    .setRawUrl(mChannelDetails.getThumbnail())
                    .setDefaultImageResId(R.mipmap.ic_launcher)
                    .setLogSubject("Channel details thumb")
                    .setTransformationType(ImageUtil.Builder.TransformationType.CENTER_CROP)
                    .show();
        }
    }

    private void bindArtwork() {
        // The artwork is hidden only when both artwork and thumbnail are flagged off; either flag
        // alone keeps it visible.
        if (!mChannelDetails.isArtworkShown() && !mChannelDetails.isThumbnailShown()) {
            mArtworkView.setVisibility(View.GONE);
        } else {
            mArtworkView.showImage(mChannelDetails.getArtwork());
        }
    }

    @Override
    protected View getLoadingProgressView() {
        return mLoadingProgressView;
    }

    protected void onShareClick() {
        new ShareUrlHelper().shareChannelDetails(this, mChannelDetails);
    }

    @Override
    protected int getAvailableOrientations() {
        return 3;
    }

    private void adjustOrientation(int orientation) {
        updateLandActionBarVisibility(orientation);
        updateGridLayout(orientation);
    }

    private void updateGridLayout(int orientation) {
        // Unboxes the map entry for the given orientation.
        mColCount = mColCountConfig.get(orientation);

        GridLayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setSpanCount(mColCount);
        }

        // Example: on a 1080 px wide screen in portrait with video columns, cells are 1080 / 2 =
        // 540 px wide and round(540 × 0.5625) = 304 px tall.
        mItemWidth = ScreenUtil.getScreenWidth(getActivity()) / mColCount;
        mItemHeight = Math.round(mItemWidth * mItemAspectRatio);

        for (int i = 0; i < mVideosGrid.getItemDecorationCount(); i++) {
            mVideosGrid.removeItemDecorationAt(i);
        }

        // A decoration built with the new sizes replaces the old ones.
        mVideosGrid.addItemDecoration(createItemDecoration());
        VideosAdapter videosAdapter = getVideosAdapter();
        // The adapter is null when a configuration change arrives before the channel is bound;
        // otherwise every cell is rebound at the new size.
        if (videosAdapter != null) {
            videosAdapter.notifyDataSetChanged();
        }
    }

    private void requestChannelVideos() {
        showLoadingProgress();
        // Each emitted list hides the spinner and is submitted to the adapter; an error is logged,
        // the spinner hidden and a toast shown.
        mCompositeDisposable.add(mDataRepository.onChannelItemsLoaded(mChannelDetails)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoItems -> {
                    hideLoadingProgress();
                    bindVideos(videoItems);
                }, e -> {
                    DPLog.e(e);
                    hideLoadingProgress();
                    AlertHelper.toast(getActivity(), R.string.error_request_failed);
                }));
    }

    @Override
    public void onDestroyView() {
        // Disposing first keeps pending responses from reaching views that unbind is about to
        // clear.
        mCompositeDisposable.dispose();
        VideosAdapter videosAdapter = getVideosAdapter();
        if (videosAdapter != null) {
            videosAdapter.clearCallbacks();
        }
        mVideosGrid.removeOnScrollListener(mScrollListener);
        // Unbinding comes after the scroll listener is removed, because it nulls mVideosGrid.
        mUnbinder.unbind();
        super.onDestroyView();
    }

    private void bindVideos(final ArrayList<VideoItem> videos) {
        VideosAdapter videoListAdapter = getVideosAdapter();
        // The copy gives the adapter its own list, so later changes to the emitted list do not
        // alter what the adapter holds.
        videoListAdapter.submitList(new ArrayList<>(videos));
    }

    private synchronized void loadMoreVideos() {
        // Whether more items are actually needed is decided by the repository, not here.
        mDataRepository.loadMoreChannelItemsIfNeeded(mChannelDetails);
    }

    private RecyclerView.OnScrollListener mScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    final GridLayoutManager layoutManager = getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    VideosAdapter videosAdapter = getVideosAdapter();
                    int count = videosAdapter.getItemCount();
                    // Example: with 40 items and the last visible at position 32, the gap is 8,
                    // under 10, so more are requested; at position 25 the gap is 15 and nothing
                    // happens. This check runs on every scroll-state change, including when
                    // scrolling stops.
                    if (count - lastVisibleItemPosition < 10) {
                        loadMoreVideos();
                    }
                }
            };

    @Override
    protected View getLandActionBarView() {
        return mLandFakeActionBar;
    }

    private GridLayoutManager getLayoutManager() {
        return (GridLayoutManager) mVideosGrid.getLayoutManager();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // A channel asked for by id is null until its request answers.
        if (visible && mChannelDetails != null) {
            final ScreenSelection screenSelection = new ScreenSelection(Screen.CHANNEL_DETAILS)
                    .setBaseUid(mChannelDetails.getChannelId())
                    .setChannel(mChannelDetails);
            setScreenSelection(screenSelection);
        }
    }
}
