/*
 * Declares the navigation actions that screens ask of the main activity: authorization, live
 * playback, back, subscription, sharing, fragment swaps and the info screen. Mobile and TV each
 * supply their own implementation.
 */
package co.cytero.videoapp.ui

import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ui.base.BaseDialogFragment
import co.cytero.videoapp.ui.base.BaseFragment

interface MainRouter : IRouter {

    fun authorizationRequested(welcomeScreen: Boolean)

    fun playLiveEvent(videoItem: VideoItem, channel: Channel)

    fun executeBackAction()

    fun showSubscriptionScreen(urlException: LoadUrlException)

    fun shareLiveEvent(fragment: BaseFragment, channel: Channel, videoItem: VideoItem)

    fun replaceToFragment(baseFragment: BaseFragment)

    /**
     * This is the overload for dialogs, and each implementation decides how a dialog is shown.
     */
    fun replaceToFragment(baseDialogFragment: BaseDialogFragment)

    fun showInfo(videoGroup: VideoGroup, videoItem: VideoItem)
}
