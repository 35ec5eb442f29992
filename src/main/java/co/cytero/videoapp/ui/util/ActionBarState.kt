/*
 * Holds one snapshot of how the action bar should look: a fixed screen state plus mutable
 * visibility and animation flags. Only `state` is a constructor property, so equality, toString
 * and copy look at the state alone and ignore the flags.
 */
package co.cytero.videoapp.ui.util

data class ActionBarState(val state: State) {
    enum class State {
        PLAYER_SETTINGS_LAND,
        PLAYER_SETTINGS_PORT,
        VIDEOS_PORT,
        VIDEOS_LAND,
        ADS_PORT,
        ADS_LAND,
        LEFT_MENU,
        CONTENT_MENU,
        EPG_PORT,
        EPG_LAND,
        LIVE_EVENT_INACTIVE,
        PROFILE,
        OTHER_SHOW_MENU_ONLY,
        OTHER_HIDE_ALL,
        OTHER,
        SUBSCRIPTION
    }

    var animated = false
    var forced = false

    var subtitlesEmpty = true

    var menuVisibility = true
    var rightContainerVisibility = true
    var searchVisibility = true
    var shareVisibility = false
    var infoVisibility = false
    var shareVideoVisibility = false
    var settingsVisibility = false

    /**
     * Every argument left out falls back to its default rather than keeping the current value. For
     * example, setValues(menu = false) also turns search back on and settings off. forced and
     * subtitlesEmpty are not touched.
     */
    fun setValues(menu: Boolean = true,
                  rightContainer: Boolean = true,
                  animated: Boolean = false,
                  searchVisibility: Boolean = true,
                  shareVisibility: Boolean = false,
                  infoVisibility: Boolean = false,
                  shareVideoVisibility: Boolean = false,
                  settingsVisibility: Boolean = false) {
        this.menuVisibility = menu
        this.rightContainerVisibility = rightContainer
        this.animated = animated
        this.searchVisibility = searchVisibility
        this.shareVisibility = shareVisibility
        this.infoVisibility = infoVisibility
        this.shareVideoVisibility = shareVideoVisibility
        this.settingsVisibility = settingsVisibility
    }
}
