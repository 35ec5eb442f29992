/*
 * Lists the screens and overlays that the navigation stack records, plus a check for membership in
 * a given set of states.
 */
package co.cytero.videoapp.ui.viewmodel.navigation

enum class NavigationState {
    LEFT_MENU,
    CONTENT_MENU,
    SEARCH_QUERY,
    INFO,
    LIVE_EVENT_INACTIVE,
    VIDEOS,
    ADS,
    MOVIE_INFO,
    EPG_PORTRAIT,
    EPG_LANDSCAPE,
    ADD_MOMENT,
    SHARE_MOMENT,
    CHANNEL_DETAILS,
    SUBSCRIBE_SCREEN,
    OTHER,
    PROFILE,
    CONFIRM_SUBSCRIPTION;

    fun isOneOf(vararg states: NavigationState) = states.contains(this)
}
