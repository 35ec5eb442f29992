/*
 * Declares the contract a video player uses to run ads: UI and activity lifecycle events come in
 * through the on-methods, and ad states go back out as an RxJava Observable. Ad configs are
 * layered, with a base config and then a config for each video group.
 */
package co.cytero.videoapp.ads

import android.view.View
import android.view.ViewGroup
import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ads.presenters.AdsInfo
import io.reactivex.Observable

interface IAdsManager {

    fun onUiEvent(uiEvent: UIEvent)

    /**
     * Callers subscribe here to follow ad states; nothing in this contract says whether earlier
     * states are replayed to late subscribers.
     */
    fun onAdsStateChanged(): Observable<AdsState>

    /**
     * The app-wide config; a group's config set later wins over it.
     */
    fun setBaseConfig(adsConfig: AdsConfig?)

    fun setVideosGroupAdsConfig(adsConfig: AdsConfig?, ignoreDefaultAdsConfig: Boolean)

    fun onActivityPause()

    fun onActivityResume()

    /**
     * True when ads were requested for the video; the content then waits for the ads' states.
     */
    fun onVideoPrepared(video: VideoItem, videoGroup: ImaVideoGroup, playerConnector: IAdsPlayerConnector, container: ViewGroup): Boolean

    /**
     * Counterpart of onVideoPrepared for an ads item placed in the playlist, which takes both a
     * related view and a separate container for the ads.
     */
    fun onPlaylistAdsItem(imaVideoItem: ImaVideoItem, videoGroup: ImaVideoGroup, playerConnector: IAdsPlayerConnector,
                          relatedView: View, imaAdsContainer: ViewGroup): Boolean

    /**
     * False while ads after the content are still to play.
     */
    fun onVideoCompleted(): Boolean

    /**
     * Null when the video gets no ads this time.
     */
    fun generateAdsInfo(videoItem: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector,
                        forcedPlaylistAdsItem: AdsItem? = null): AdsInfo?
}
