/*
 * Maps screen lifecycle callbacks onto a BasePlaybackManager, turning pause, view destruction and
 * destruction into a forced pause, clear and release.
 */
package co.cytero.common.playback

import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.videoapp.ads.IAdsPlayerConnector

class UiConnector(val commonPlaybackManager: BasePlaybackManager) {

    fun onPause() {
        commonPlaybackManager.forcePause()
    }

    /**
     * Stop only reports to analytics, using the position and duration read through the manager's
     * connector.
     */
    fun onStop() {
        val playerConnector: IAdsPlayerConnector =
            this.commonPlaybackManager.getConnector().playerConnector

        AnalyticsHelper.videoPlayingStopped(
            playerConnector.currentPosition,
            playerConnector.duration,
            false)
    }

    fun onDestroyView() {
        commonPlaybackManager.clear()
    }

    fun onDestroy() {
        commonPlaybackManager.release()
    }


}
