/*
 * Drives the repository's search and turns each result into a row. A query change resets the
 * filter to videos, and each result for one type requests the next type, so rows fill in as
 * videos, then movies, then series. Clicks open items under the search channel through
 * MainActivity. The repository is marked active while this fragment lives and idle when it is
 * destroyed.
 */
package co.cytero.tvapp.ui;

import android.os.Bundle;
import android.support.v17.leanback.app.SearchSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.viewmodel.search.ISearchRepository;
import co.cytero.videoapp.ui.viewmodel.search.SearchState;
import co.cytero.videoapp.ui.viewmodel.search.SearchState.FilterType;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * Searches as the query changes, one type after the other; each type's results show as a row of
 * cards, each opening its item.
 */
public class MySearchFragment extends SearchSupportFragment implements SearchSupportFragment.SearchResultProvider {
    /**
     * TYPES and TITLES are parallel: index i gives both the search order and the row's title and
     * header id.
     */
    private static final List<FilterType> TYPES = Arrays.asList(FilterType.VIDEOS, FilterType.MOVIES, FilterType.SERIES);
    private static final int[] TITLES = {R.string.search_tab_videos, R.string.search_tab_movies, R.string.search_tab_series};

    @Inject
    ISearchRepository mSearchRepository;

    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private final ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyteroApplication.getInstance().getAppComponent().inject(this);
        setSearchResultProvider(this);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) ->
                ((MainActivity) requireActivity()).openItem(Channel.SEARCH, (VideoItem) item));
        mSearchRepository.active();
        mDisposable.add(mSearchRepository.onSearchResults().subscribe(this::showResults));
    }

    @Override
    public void onDestroy() {
        mDisposable.clear();
        mSearchRepository.idle();
        super.onDestroy();
    }

    private void showResults(SearchState.Result result) {
        int type = TYPES.indexOf(result.getFilterType());
        // The first type marks a new pass, so the previous query's rows are cleared before its row
        // goes in.
        if (type == 0) mRowsAdapter.clear();
        // A type with no hits adds no row, but the chain still moves on.
        if (!result.getItems().isEmpty()) {
            ArrayObjectAdapter cards = new ArrayObjectAdapter(new CardPresenter());
            cards.addAll(0, result.getItems());
            mRowsAdapter.add(new ListRow(new HeaderItem(type, getString(TITLES[type])), cards));
        }
        // Trace: videos (0) adds its row and asks for movies, movies (1) asks for series, and
        // series (2) stops, since 3 is not below 3.
        if (type + 1 < TYPES.size()) mSearchRepository.setFilterType(TYPES.get(type + 1));
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Resets the chain to videos, so each new query starts again at the first type and clears
        // the rows when its result arrives.
        mSearchRepository.setDefaultFilterType(TYPES.get(0));
        mSearchRepository.setFilterQuery(newQuery, false);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mSearchRepository.setDefaultFilterType(TYPES.get(0));
        mSearchRepository.setFilterQuery(query, true);
        return true;
    }
}
