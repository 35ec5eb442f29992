/*
 * Runs text searches against the search service for the selected content type and publishes each
 * answer to subscribers. The search state lives in a BehaviorSubject, and answers go out through a
 * separate PublishSubject. setFilterQuery and setFilterType start a search only while the state is
 * ACTIVE; setDefaultFilterType and active() just record a value. Each search disposes the previous
 * request first, so an older answer can't overtake a newer one. The blocking HTTP call runs on an
 * io thread and the result comes back on the main thread.
 */
package co.cytero.videoapp.ui.viewmodel.search

import android.content.Context

import co.cytero.core.analytics.Analytics
import co.cytero.core.api.ApiFactory
import co.cytero.core.api.ElasticSearchApi
import co.cytero.core.api.model.response.SearchVideosResponse
import co.cytero.core.util.DPLog
import com.google.gson.JsonObject

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.Locale

/**
 * Search over the search service's templates: {"id": "search_movies|series|videos|moments",
 * "params": {"query", "from", "size"}}. Only the latest query's answer is delivered.
 */
class SearchRepository(context: Context) : ISearchRepository {
    /**
     * Built on first use, when the first search sends its request, not at construction.
     */
    private val api: ElasticSearchApi by lazy { ApiFactory.createElasticSearchApi(context.applicationContext) }
    /**
     * Starts IDLE; as a BehaviorSubject it holds the latest state, which isIdle and search read
     * synchronously through value.
     */
    private val state = BehaviorSubject.createDefault(SearchState.IDLE)
    /**
     * A PublishSubject replays nothing, so a subscriber sees only answers delivered after it
     * subscribes.
     */
    private val results = PublishSubject.create<SearchState.Result>()
    private var filterType = SearchState.FilterType.MOVIES
    /**
     * Kept untrimmed: setFilterQuery compares raw text, so "cat" followed by "cat " runs a second
     * search for the same trimmed "cat".
     */
    private var query = ""
    /**
     * The single outstanding request; search and idle dispose it before doing anything else.
     */
    private var request: Disposable? = null

    override fun onFeatureStateChanged(): Observable<SearchState> = state.distinctUntilChanged()

    override fun onSearchResults(): Observable<SearchState.Result> = results

    override fun isIdle() = state.value == SearchState.IDLE

    /**
     * Only changes state; nothing is searched until the next setFilterQuery or setFilterType.
     */
    override fun active() = state.onNext(SearchState.ACTIVE)

    override fun waitActive() {
        // From IDLE this does nothing, so a closed search never moves to WAITING_ACTIVE.
        if (!isIdle()) state.onNext(SearchState.WAITING_ACTIVE)
    }

    override fun idle() {
        // Cancels any running request and clears the query, so reopening starts from empty text;
        // the filter type is kept.
        request?.dispose()
        query = ""
        state.onNext(SearchState.IDLE)
    }

    override fun setFilterQuery(query: String, force: Boolean) {
        if (force || query != this.query) {
            this.query = query
            search()
        }
    }

    override fun setFilterType(filterType: SearchState.FilterType?) {
        // A null or unchanged type is ignored, so reselecting the current type sends no request.
        if (filterType != null && filterType != this.filterType) {
            this.filterType = filterType
            search()
        }
    }

    override fun setDefaultFilterType(filterType: SearchState.FilterType?) {
        // Sets the type without searching, so it applies to the next query.
        if (filterType != null) this.filterType = filterType
    }

    private fun search() {
        request?.dispose()
        // The previous request is disposed before this check, so a search while IDLE or
        // WAITING_ACTIVE still cancels it but starts nothing.
        if (state.value != SearchState.ACTIVE) return
        // Type and query are copied into locals, so the Result reports what this request asked
        // even if the fields change before the answer.
        val type = filterType
        val query = query.trim()
        if (query.isEmpty()) {
            // Blank input is answered at once with an empty list, with no request and no analytics
            // event.
            results.onNext(SearchState.Result(type, query, ArrayList()))
            return
        }
        // Locale.US keeps the lowercasing plain ASCII under any default locale, where a Turkish
        // locale would give MOVIES a dotless i.
        Analytics.sendSearchEvent(type.name.toLowerCase(Locale.US), query)
        val body = JsonObject().apply {
            // Scenes are stored as moments.
            addProperty("id", "search_" + if (type == SearchState.FilterType.SCENES) "moments" else type.name.toLowerCase(Locale.US))
            // For example, VIDEOS with "cat" gives id search_videos and params query "cat", from
            // 0, size 50.
            add("params", JsonObject().apply {
                addProperty("query", query)
                addProperty("from", 0)
                addProperty("size", PAGE_SIZE)
            })
        }
        request = Single.create<SearchVideosResponse> { emitter ->
            val call = if (type == SearchState.FilterType.SERIES) api.searchSeries(body) else api.search(body)
            // disposing cancels the call (no thread interrupt); its failure then goes nowhere
            emitter.setCancellable(call::cancel)
            // execute blocks, so it runs on an io thread rather than on the subscribing thread.
            Schedulers.io().scheduleDirect {
                try {
                    // Retrofit gives a null body for a non-2xx answer, which becomes an error here
                    // instead of a null result.
                    emitter.onSuccess(call.execute().body() ?: throw IllegalStateException("Empty search answer"))
                } catch (e: Exception) {
                    emitter.tryOnError(e)
                }
            }
        }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ results.onNext(SearchState.Result(type, query, it.items)) }, { DPLog.e(it) })
    }

    companion object {
        /**
         * The one page size asked for; from is always 0, so only the first page of hits is
         * fetched.
         */
        private const val PAGE_SIZE = 50
    }
}
