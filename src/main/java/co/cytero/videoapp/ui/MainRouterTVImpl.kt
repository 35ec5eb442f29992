/*
 * Implements the router for the TV MainActivity, forwarding authorization, live playback and back
 * to it. Subscription requests also open authorization, and the exception is ignored.
 */
package co.cytero.videoapp.ui

import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.tvapp.ui.MainActivity
import co.cytero.videoapp.ui.base.BaseDialogFragment
import co.cytero.videoapp.ui.base.BaseFragment

class MainRouterTVImpl(val mainActivity: MainActivity) : MainRouter {

    /**
     * The welcome flag is ignored, so this method goes straight to authorization for both values.
     */
    override fun authorizationRequested(welcomeScreen: Boolean) {
        mainActivity.openAuthorization()
    }

    override fun playLiveEvent(videoItem: VideoItem, channel: Channel) {
        mainActivity.onLiveEventSelected(channel, videoItem)
    }

    override fun executeBackAction() {
        mainActivity.onBackPressed()
    }

    /**
     * The exception is not passed on, and the user is sent to authorization instead of a
     * subscription screen.
     */
    override fun showSubscriptionScreen(urlException: LoadUrlException) {
        mainActivity.openAuthorization()
    }

    // Sharing, fragment navigation and the info screen do nothing on TV
    override fun shareLiveEvent(fragment: BaseFragment, channel: Channel, videoItem: VideoItem) {
    }

    override fun replaceToFragment(baseDialogFragment: BaseDialogFragment) {
    }

    override fun replaceToFragment(baseFragment: BaseFragment) {
    }

    override fun showInfo(videoGroup: VideoGroup, videoItem: VideoItem) {
    }
}
