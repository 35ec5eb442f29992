/*
 * Contract for search state: streams of feature state and of results, switching among idle, active
 * and waiting for active, and setting the query and filter type that drive searches.
 */
package co.cytero.videoapp.ui.viewmodel.search

import io.reactivex.Observable

interface ISearchRepository {
    fun onFeatureStateChanged(): Observable<SearchState>

    /**
     * Results of each query sent while active, on the main thread.
     */
    fun onSearchResults(): Observable<SearchState.Result>

    fun isIdle(): Boolean

    fun active()

    fun waitActive()

    fun idle()

    /**
     * Searches when the query changed, or always when forced; an empty query clears the results.
     */
    fun setFilterQuery(query: String, force: Boolean)

    fun setFilterType(filterType: SearchState.FilterType?)

    /**
     * Sets the type without searching; null keeps the current one.
     */
    fun setDefaultFilterType(filterType: SearchState.FilterType?)
}
