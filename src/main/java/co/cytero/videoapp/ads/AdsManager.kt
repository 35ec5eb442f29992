/*
 * AdsManager decides whether an ad plays for a video and drives a lazily created ImaAds instance
 * through it. A prepared video or playlist ad item goes through generateAdsInfo, which picks the
 * active config, counts videos against that config's frequency list and hands the source to a VMAP
 * or VAST presenter. A resulting AdsInfo makes initAdsInfo publish LOADING and then init and
 * prepare ImaAds. States go out through a BehaviorSubject. setVideosGroupAdsConfig resets the
 * counters, and the next compatible video then shows ads.
 */
package co.cytero.videoapp.ads

import android.view.View
import android.view.ViewGroup

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ads.presenters.AdsInfo
import co.cytero.videoapp.ads.presenters.AdsPresenter
import co.cytero.videoapp.ads.presenters.VastAdsPresenter
import co.cytero.videoapp.ads.presenters.VmapAdsPresenter
import co.cytero.videoapp.util.LogTags

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class AdsManager: IAdsManager {

    companion object {
        private val TAG = LogTags.ADS
    }

    /**
     * Base config from setBaseConfig. It only takes effect when it is enabled and the group ignore
     * flag is not set.
     */
    var adsConfig: AdsConfig? = null
        set(adsConfig) {
            field = adsConfig
        }

    private var mIgnoreDefAdsConfig: Boolean = false
    private var videosGroupAdsConfig: AdsConfig? = null
    private var imaAds: ImaAds? = null

    /**
     * A BehaviorSubject replays the latest state to each new subscriber of onAdsStateChanged.
     */
    private val mAdsState = BehaviorSubject.create<AdsState>()

    /**
     * Videos counted since the last ad. It is set to 1 on each ad video and compared with the
     * current frequency entry.
     */
    private var videosAfterAdsCount: Int = 0
    /**
     * Position in the active config's frequency list. It wraps back to 0 after the last entry.
     */
    private var frequencyIndex: Int = 0
    /**
     * Set to false by clear, so the next compatible video shows ads whatever the frequency says.
     */
    private var isCounterStarted: Boolean = true
    private val offsets = ArrayList<Float>()

    /**
     * The ignore flag turns off the base config only; an enabled group config still applies.
     */
    val isAdsRequired: Boolean
        get() = (!mIgnoreDefAdsConfig && adsConfig != null && adsConfig!!.isEnabled)
                || (videosGroupAdsConfig != null && videosGroupAdsConfig!!.isEnabled)

    /**
     * An enabled group config wins over the base config. If a group config exists, the base config
     * is considered even when the ignore flag is set.
     */
    val activeConfig: AdsConfig?
        get() {
            if (videosGroupAdsConfig != null || !mIgnoreDefAdsConfig) {
                if (videosGroupAdsConfig != null && videosGroupAdsConfig!!.isEnabled)
                    return videosGroupAdsConfig
                else if (adsConfig != null && adsConfig!!.isEnabled)
                    return adsConfig
            }
            return null
        }


    override fun onUiEvent(uiEvent: UIEvent) {
        when (uiEvent) {
            // ImaAds is stopped before the states are published. FORCE_STOPPED and then IDLE are
            // both emitted, so subscribers see the stop before the return to idle.
            UIEvent.BACK_PRESSED, UIEvent.VIDEO_CHANGED, UIEvent.CHROMECAST_CONNECTED, UIEvent.ACTIVITY_DESTROYED -> {
                forceStopImaAds()
                changeState(AdsState.FORCE_STOPPED)
                changeState(AdsState.IDLE)
            }
        }
    }

    fun changeState(adsState: AdsState) {
        mAdsState.onNext(adsState)
    }


    override fun onAdsStateChanged(): Observable<AdsState> {
        // doOnNext sits before distinctUntilChanged, so repeated states are still logged but only
        // changes reach subscribers.
        return mAdsState
                .doOnNext { s ->
                    DPLog.dt(LogTags.ADS_MANAGER, "onAdsStateChanged " + s)
                }
                .distinctUntilChanged()
    }

    override fun setBaseConfig(adsConfig: AdsConfig?) {
        this.adsConfig = adsConfig
    }

    private fun refreshOffsets() {
        offsets.clear()
        val adsConfig = activeConfig
        if (adsConfig != null) {
            val configOffsets = adsConfig.offsets
            if (configOffsets != null)
                offsets.addAll(configOffsets)
        }
    }

    /**
     * The counters and offsets are cleared, so the frequency sequence restarts for the new group.
     */
    override fun setVideosGroupAdsConfig(adsConfig: AdsConfig?, ignoreDefaultAdsConfig: Boolean) {
        mIgnoreDefAdsConfig = ignoreDefaultAdsConfig
        videosGroupAdsConfig = adsConfig
        clear()
    }


    override fun onActivityPause() {
        imaAds?.pause()
    }

    override fun onActivityResume() {
        imaAds?.resume()
    }

    fun forceStopImaAds() {
        imaAds?.forceStop()
    }


    fun clear() {
        DPLog.checkpoint(TAG)
        videosAfterAdsCount = 0
        isCounterStarted = false
        offsets.clear()
        frequencyIndex = 0
    }


    override fun onVideoPrepared(video: VideoItem, videoGroup: ImaVideoGroup, playerConnector: IAdsPlayerConnector, container: ViewGroup): Boolean {
        DPLog.dt(LogTags.ADS_MANAGER, "onVideoPrepared")
        return initAdsInfo(generateAdsInfo(video, videoGroup, playerConnector), playerConnector, container)
    }

    /**
     * ImaAds is created once and reused. With no AdsInfo, any existing instance is cleared and
     * false is returned.
     */
    private fun initAdsInfo(adsInfo: AdsInfo?, playerConnector: IAdsPlayerConnector, container: ViewGroup): Boolean {
        if (adsInfo != null) {
            if (imaAds == null)
                imaAds = ImaAds(this)
            changeState(AdsState.LOADING)
            imaAds?.init()
            imaAds?.prepare(adsInfo, playerConnector, container)
            return true
        }
        imaAds?.clear()
        return false
    }

    override fun onPlaylistAdsItem(imaVideoItem: ImaVideoItem, videoGroup: ImaVideoGroup, playerConnector: IAdsPlayerConnector,
                                   relatedView: View, imaAdsContainer: ViewGroup): Boolean {
        DPLog.dt(LogTags.ADS_MANAGER, "onPlaylistAdsItem")
        val adsItem = imaVideoItem.itemsAdsItem
        // The playlist item's own ads item is forced, and the ad renders on a
        // PlaylistAdsSurfaceConnector wrapping the container.
        return initAdsInfo(generateAdsInfo(imaVideoItem, videoGroup, PlaylistAdsSurfaceConnector(imaAdsContainer), adsItem), playerConnector, imaAdsContainer)
    }

    override fun onVideoCompleted(): Boolean {
        // With no ImaAds yet, this reports true.
        return imaAds?.onVideoCompleted() ?: true
    }


    override fun generateAdsInfo(videoItem: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector, forcedPlaylistAdsItem: AdsItem?): AdsInfo? {
        DPLog.d(LogTags.ADS_MANAGER, "generateVideoAdsInfo")
        // The forced path skips isAdsRequired and the frequency counters, and activeConfig may be
        // null here.
        if (forcedPlaylistAdsItem != null) {
            val adsInfo = generateAdsInfo(activeConfig, forcedPlaylistAdsItem, videoItem, videoGroup, surfaceConnector)
            adsInfo?.type = AdsInfo.Type.PlylistItem
            return adsInfo
        }

        if (isAdsRequired && videoItem.isAdsCompatible()) {
            val adsConfig = activeConfig
            if (adsConfig != null) {
                DPLog.dt(TAG, "Current ads config: %s", activeConfig)
                // Example with frequency [1, 3] after clear: video 1 shows ads (counter not
                // started) and the count becomes 1; video 2 matches 1, shows ads and the index
                // moves to 1; videos 3 and 4 count to 2 and 3; video 5 matches 3, shows ads and
                // the index wraps to 0.
                val nextAdsFreq = adsConfig.frequency[frequencyIndex]
                val canShowAds = nextAdsFreq != null && nextAdsFreq == videosAfterAdsCount

                // Ads are shown on the first video after a reset or once the frequency is reached
                val showImpressionAds = !isCounterStarted || canShowAds
                // Counting starts here, so later videos depend only on the frequency match.
                isCounterStarted = true
                if (showImpressionAds) {
                    videosAfterAdsCount = 1
                } else {
                    videosAfterAdsCount++
                }
                if (canShowAds) {
                    frequencyIndex++
                    frequencyIndex %= adsConfig.frequency.size
                    DPLog.dt(TAG, "Frequency index changed: [%s]", frequencyIndex)
                }

                // Refreshing offsets
                refreshOffsets()

                if (showImpressionAds)
                    return generateAdsInfo(adsConfig, adsConfig.source, videoItem, videoGroup, surfaceConnector)
            }
            return null
        } else {
            DPLog.it(TAG, "Skipping ads for [%s]", videoItem.itemsTitle)
        }
        return null
    }

    /**
     * The presenter is chosen from the source type. A source that is neither VMAP nor VAST yields
     * null, so no ads are shown.
     */
    fun generateAdsInfo(adsConfig: AdsConfig?, src: AdsItem, videoItem: ImaVideoItem, videoGroup: ImaVideoGroup,
                        surfaceConnector: IAdsSurfaceConnector): AdsInfo? {
        var generator: AdsPresenter? = null
        if (src.isVmap)
            generator = VmapAdsPresenter()
        else if (src.isVast)
            generator = VastAdsPresenter()
        return generator?.generateAdsInfo(adsConfig, src, videoItem, videoGroup, surfaceConnector)
    }

}
