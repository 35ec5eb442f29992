/*
 * Plain mutable flags for the landscape controls; only the tutorial flag is fixed, read once from
 * resources at construction.
 */
package co.cytero.videoapp.ui.fragment.videos.land

import android.content.res.Resources

import co.cytero.videoapp.R

/**
 * State of the landscape controls: shown, usable, moments autoscroll and the tutorial switch.
 */
class LandscapeVideosModel(resources: Resources) {
    var controlsVisible = false
    var controlsEnabled = true
    var momentsAutoScrollEnabled = true
    /**
     * Off whenever the kids-restricted flag is set, whatever tutorial_enabled says.
     */
    val isTutorialEnabled = resources.getBoolean(R.bool.tutorial_enabled)
            && !resources.getBoolean(R.bool.kids_restricted_application)

    fun toggleMediaControlsVisible() {
        controlsVisible = !controlsVisible
    }
}
