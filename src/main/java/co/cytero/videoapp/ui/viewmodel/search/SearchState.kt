/*
 * Defines the search feature's states, the content kinds a search targets and the answer record it
 * publishes.
 */
package co.cytero.videoapp.ui.viewmodel.search

import co.cytero.core.api.model.VideoItem

/**
 * State of the search feature: closed, open for typing, or kept in the background while one of
 * its results is shown (WAITING_ACTIVE).
 */
enum class SearchState {
    IDLE,
    WAITING_ACTIVE,
    ACTIVE;

    /**
     * What a search looks for; SCENES are moments.
     */
    enum class FilterType { MOVIES, SERIES, VIDEOS, SCENES }

    /**
     * Carries the filter and trimmed query a search ran with, so a listener can match an answer to
     * its request.
     */
    class Result(val filterType: FilterType, val query: String, val items: ArrayList<VideoItem>)
}
