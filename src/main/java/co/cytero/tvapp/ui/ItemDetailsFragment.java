/*
 * Shows one details row for a cached item, filled in once fuller data for it has loaded, and
 * starts playback when that row is clicked. onCreate reads the channel and item from the cache by
 * the uids that newInstance put in the arguments. It picks what to load by the item's kind and
 * adds the result, or the cached item on failure, to the adapter. play starts the series' episode
 * chosen by history progress, or else the item itself.
 */
package co.cytero.tvapp.ui;

import android.os.Bundle;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.progress.IProgressState;
import co.cytero.core.util.DPLog;
import co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import kotlin.Pair;

/**
 * Details of a movie, series or video. Play starts the movie or video (resumed from its history
 * progress by the player), or the series' episode to go on with.
 */
public class ItemDetailsFragment extends RowsSupportFragment {
    private static final String ARG_CHANNEL_UID = "channelUid";
    private static final String ARG_ITEM_UID = "itemUid";

    @Inject
    ICacheRepository mCacheRepository;
    @Inject
    IDataRepository mDataRepository;
    @Inject
    IHistoryProgressRepository mHistoryProgressRepository;

    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private ArrayObjectAdapter mAdapter;
    private Channel mChannel;

    /**
     * Channel and item must be cached.
     */
    public static ItemDetailsFragment newInstance(String channelUid, String itemUid) {
        ItemDetailsFragment fragment = new ItemDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_UID, channelUid);
        args.putString(ARG_ITEM_UID, itemUid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyteroApplication.getInstance().getAppComponent().inject(this);
        mChannel = mCacheRepository.getChannelByUid(getArguments().getString(ARG_CHANNEL_UID));
        VideoItem item = mCacheRepository.getItemByUid(getArguments().getString(ARG_ITEM_UID));
        mAdapter = new ArrayObjectAdapter(new MovieDetailsInfoBlockPresenter());
        setAdapter(mAdapter);
        // The clicked row is the VideoItem added to the adapter, which is why it can be cast and
        // played.
        setOnItemViewClickedListener((itemViewHolder, clicked, rowViewHolder, row) -> play((VideoItem) row));

        // the info block reads the series' episodes from the cache, so it is shown once they are loaded
        String uid = item.getUid();
        Single<VideoItem> details;
        // Anything series-like loads the series and then its episodes, and emits the series once
        // both succeed; the episodes are waited for, but the series is what gets shown.
        if (item.isSeries() || item.hasSeries()) {
            details = mDataRepository.getSeries(uid).flatMap(series -> mDataRepository.getSeriesEpisodes(uid).map(episodes -> series));
        } else if (item.isMovie()) {
            details = mDataRepository.getMovie(uid);
        } else {
            details = Single.just(item);
        }
        // Results are delivered on the main thread for the adapter; if the load fails, the cached
        // item is shown instead, so the screen is not left empty.
        mDisposable.add(details.observeOn(AndroidSchedulers.mainThread()).subscribe(mAdapter::add, t -> {
            DPLog.e(t);
            mAdapter.add(item);
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // the play button follows the history progress, which playback may have changed
        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
    }

    @Override
    public void onDestroy() {
        // Disposing here keeps a late result from touching the adapter of a destroyed fragment.
        mDisposable.clear();
        super.onDestroy();
    }

    private void play(VideoItem item) {
        if (item.isSeries() || item.hasSeries()) {
            IProgressState state = mHistoryProgressRepository.getProgressState(item);
            // Unfinished progress names the episode to resume; no progress, or finished progress,
            // passes null.
            String episodeUid = state != null && !state.isFinished() ? state.getId() : null;
            Pair<VideoItem[], Integer> position = item.getSeasonWithPositionByProgress(
                    mCacheRepository.getSeriesEpisodes(item.getUid()), episodeUid, false);
            // Without a season position there is nothing to start, so the click does nothing.
            if (position == null) return;
            VideoItem episode = position.getFirst()[position.getSecond()];
            // The episode is cached because the player activity looks it up by uid.
            mCacheRepository.putItem(episode);
            startActivity(VideoExampleActivity.newIntent(getContext(), episode.getUid(), mChannel.getChannelId(), item.getUid(), false));
        } else {
            // Non-series items pass no series uid, so only isVideo decides what else the player
            // queues.
            startActivity(VideoExampleActivity.newIntent(getContext(), item.getUid(), mChannel.getChannelId(), null, item.isVideo()));
        }
    }
}
