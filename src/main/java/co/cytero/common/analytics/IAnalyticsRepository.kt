/*
 * Declares the analytics reports the app makes: watch time, page views, per-video playback and ad
 * actions, shares and live-channel events. Every method returns nothing, so a caller never waits
 * on a send or learns whether it worked.
 */
package co.cytero.common.analytics

/**
 * Analytics events sent to the app's API; every send is fire-and-forget.
 */
interface IAnalyticsRepository {
    fun sendTimeWatch(watchedDurationSec: Long, videoUid: String, channelId: String?, contentProgress: Long?, contentDuration: Long?)

    fun sendPageView(page: String)

    fun sendVideoAction(videoUid: String?, channelId: String?, type: VideoActionType, code: Int?, loadTime: Long?)

    fun sendShare(channelId: String, contentId: String?, type: ShareType, videoUid: String)

    fun sendLiveChannelEvent(liveChannelId: String?, eventType: LiveChannelEventType)

    fun sendLiveChannelHistory(liveChannelId: String?)

    fun sendLiveChannelWatchDuration(liveChannelId: String, duration: Long)
}
