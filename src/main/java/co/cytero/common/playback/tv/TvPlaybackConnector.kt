/*
 * Exposes the TV player to the ads layer: an IAdsPlayerConnector reads duration and position from
 * the Leanback glue, and reports the activity's ads container size as the video surface. The
 * container is looked up only once, when the connector is built.
 */
package co.cytero.common.playback.tv

import android.view.ViewGroup

import co.cytero.common.playback.PlaybackConnector
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment
import co.cytero.tvapp.ui.VideoExampleActivity
import co.cytero.tvapp.ui.VideoPlayerGlue
import co.cytero.videoapp.ads.IAdsPlayerConnector

import com.google.ads.interactivemedia.v3.api.AdsManager

class TvPlaybackConnector(videoConsumptionExampleFragment: VideoConsumptionExampleFragment,
                          mediaPlayerGlue: VideoPlayerGlue) : PlaybackConnector() {

    /**
     * Null when the fragment's activity is not a VideoExampleActivity at construction; the surface
     * size then reads as 0 by 0 and getAdsContainer returns null.
     */
    private val mAdsContainer = (videoConsumptionExampleFragment.activity as? VideoExampleActivity)?.adsContainer
    private val mAdsPlayerConnector: IAdsPlayerConnector = object:IAdsPlayerConnector {

        override fun getDuration(): Long {
            return mediaPlayerGlue.getDuration()
        }

        override fun getCurrentPosition(): Long {
            return mediaPlayerGlue.getCurrentPosition()
        }

        override fun getVideoSurfaceHeight(): Int {
            // Uses the container's laid-out size, which is 0 until the view has been laid out.
            return mAdsContainer?.height ?: 0
        }

        override fun getVideoSurfaceWidth(): Int {
            return mAdsContainer?.width ?: 0
        }

        override fun onIMAAdsLoaded(adsManager: AdsManager) {
            //not used
        }

    }


    override fun getAdsContainer(): ViewGroup? = mAdsContainer

    override fun getPlayerConnector(): IAdsPlayerConnector? = mAdsPlayerConnector

}
