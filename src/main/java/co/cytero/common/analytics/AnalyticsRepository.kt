/*
 * Each analytics call becomes a request body that is handed to a CyteroApi service built from the
 * shared Retrofit instance, subscribed on the RxJava io scheduler so the network work runs off the
 * caller's thread. The source is read once at construction, but the microsite is read again from
 * AppSettings on every request, so a change to it applies to the next event sent. Success results
 * are discarded and errors are only logged, so nothing is retried and callers never learn the
 * outcome.
 */
package co.cytero.common.analytics

import android.content.Context

import co.cytero.common.api.RetrofitInstance
import co.cytero.core.util.AppUtil
import co.cytero.core.util.DPLog
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.util.AppSettings

import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit

/**
 * Sends analytics events to the Cytero API. Every request carries the source and the current
 * microsite, and each call returns at once without waiting for the server.
 */
class AnalyticsRepository(context: Context): IAnalyticsRepository {

    private val mCyteroApi: CyteroApi
    private val mRetrofit: Retrofit
    /**
     * Computed once from the context at construction; the context itself is not kept.
     */
    private val mSource : String = AppUtil.getSource(context)

    /**
     * Has no backing field, so every request reads the current AppSettings value.
     */
    private val mMicroSite : String
        get() = AppSettings.getMicrosite()

    init {
        // Both fields are assigned here, before any send method can run.
        mRetrofit = RetrofitInstance.getRetrofitInstance()
        mCyteroApi = mRetrofit.create(CyteroApi::class.java)
    }

    override fun sendTimeWatch(watchedDurationSec: Long,
                               videoUid: String,
                               channelId: String?,
                               contentProgress: Long?,
                               contentDuration: Long?) {
        // The returned Disposable is not kept, so the request runs until it completes or fails.
        mCyteroApi
            .sendTimeWatchAnalytics(mSource, mMicroSite, TimeWatchBody(watchedDurationSec, videoUid, channelId, contentProgress, contentDuration))
            .subscribeOn(Schedulers.io())
            .subscribe({
                },
                {
                    // Failures are logged and go no further; the empty success handler ignores the
                    // response.
                    DPLog.e(it)
                })
    }

    override fun sendPageView(page: String) {
        mCyteroApi
            .sendPageViewAnalytics(mSource, mMicroSite, PageViewBody(page))
            .subscribeOn(Schedulers.io())
            .subscribe({
                },
                {
                    DPLog.e(it)
                })
    }

    /**
     * The enum is sent as its value field, and code and loadTime may be null.
     */
    override fun sendVideoAction(videoUid : String?, channelId: String?, type: VideoActionType, code: Int?, loadTime: Long?) {
        mCyteroApi
            .sendVideoActionAnalytics(mSource, mMicroSite, VideoActionBody(videoUid, channelId, type.value, code, loadTime))
            .subscribeOn(Schedulers.io())
            .subscribe({
            },
            {
                DPLog.e(it)
            })
    }

    override fun sendShare(channelId: String, contentId: String?, type: ShareType, videoUid: String) {
        mCyteroApi
            .sendShareAnalytics(mSource, mMicroSite, ShareBody(channelId, contentId, type.value, videoUid))
            .subscribeOn(Schedulers.io())
            .subscribe({
                },
                {
                    DPLog.e(it)
                })
    }

    /**
     * The enum's event field, not its name, becomes the body's type.
     */
    override fun sendLiveChannelEvent(liveChannelId: String?, eventType: LiveChannelEventType) {
        mCyteroApi.sendLiveChannelEventAnalytics(mSource, mMicroSite, LiveChannelEventBody(liveChannelId, eventType.event))
                .subscribeOn(Schedulers.io())
                .subscribe({

                }, { DPLog.e(it) })
    }

    override fun sendLiveChannelHistory(liveChannelId: String?) {
        // The channel id is passed to the API directly, without a body object, and may be null.
        mCyteroApi.sendLiveChannelHistoryAnalytics(mSource, mMicroSite, liveChannelId)
                .subscribeOn(Schedulers.io())
                .subscribe({

                }, { DPLog.e(it) })
    }

    override fun sendLiveChannelWatchDuration(liveChannelId: String, duration: Long) {
        mCyteroApi.sendLiveChannelWatchAnalytics(mSource, mMicroSite, LiveChannelWatchDurationBody(liveChannelId, duration))
                .subscribeOn(Schedulers.io())
                .subscribe({

                }, { DPLog.e(it) })
    }
}
