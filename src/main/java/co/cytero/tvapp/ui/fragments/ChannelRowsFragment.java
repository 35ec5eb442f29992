/*
 * Builds the TV home rows: it waits for the start info, loads the channels through CategoriesLab,
 * then adds one empty row per channel and fills each as its items arrive. Row header ids are
 * channel indexes, which the click listener uses to find the channel again. All subscriptions
 * share one CompositeDisposable, which is cleared in onDestroy.
 */
package co.cytero.tvapp.ui.fragments;

import android.os.Bundle;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.widget.Toast;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.ui.CardPresenter;
import co.cytero.tvapp.ui.MainActivity;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import javax.inject.Inject;

/**
 * A row of cards per directory channel; its items load as the repository gets them. A card opens
 * its item.
 */
public class ChannelRowsFragment extends RowsSupportFragment {
    @Inject
    IDataRepository mDataRepository;

    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private final ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    private CategoriesLab mCategoriesLab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyteroApplication.getInstance().getAppComponent().inject(this);
        // Created after injection; its own init injects its fields, and it holds the channel list
        // that the click handler indexes into.
        mCategoriesLab = new CategoriesLab();
        setAdapter(mRowsAdapter);
        // a row's header id is its channel's index
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> ((MainActivity) requireActivity())
                .openItem(mCategoriesLab.getChannel((int) ((ListRow) row).getHeaderItem().getId()), (VideoItem) item));
        // the start info (advertising id) fills the play urls' placeholders, as the phone's splash does
        mDisposable.add(mDataRepository.receiveStartInfo().flatMap(started -> mCategoriesLab.loadChannels()).subscribe(this::showChannels, t -> {
            DPLog.e(t);
            Toast.makeText(getContext(), R.string.tv_load_failed, Toast.LENGTH_SHORT).show();
        }));
    }

    @Override
    public void onDestroy() {
        // Clearing disposes the start-up chain and every row subscription, so no late result
        // reaches a destroyed fragment's adapters.
        mDisposable.clear();
        super.onDestroy();
    }

    private void showChannels(List<Channel> channels) {
        // Rows are added in channel order and start empty, so every header shows before any items
        // load.
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            ArrayObjectAdapter cards = new ArrayObjectAdapter(new CardPresenter());
            mRowsAdapter.add(new ListRow(new HeaderItem(i, channel.getTitle()), cards));
            // Observed on the main thread because the callback changes the row's adapter; errors
            // are only logged, leaving that row as it was.
            mDisposable.add(mDataRepository.onChannelItemsLoaded(channel)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(items -> {
                        // Each emission replaces the row's cards, so reloads do not duplicate
                        // them.
                        cards.clear();
                        cards.addAll(0, items);
                    }, DPLog::e));
        }
    }
}
