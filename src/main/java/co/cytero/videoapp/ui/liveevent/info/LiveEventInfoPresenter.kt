/*
 * Shows the details of one live event. The constructor looks up the channel and the video item in
 * the cache by the uids in the arguments Bundle. onViewCreated then sends the event state, the
 * poster, title, description and date, and finally the user's rating to the view. Rating reads and
 * changes run as Rx streams whose disposables are released on detach. A logged-out user is sent to
 * authorization instead. When the screen becomes visible, it is reported to analytics.
 */
package co.cytero.videoapp.ui.liveevent.info

import android.os.Bundle

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.analytics.Screen
import co.cytero.core.analytics.ScreenSelection
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import javax.inject.Inject

const val KEY_CHANNEL_UID = "KEY_CHANNEL_UID"
const val KEY_VIDEO_ITEM_UID = "KEY_VIDEO_ITEM_UID"

class LiveEventInfoPresenter : BasePresenter<MainRouter>, ILiveEventInfoPresenter {

    @Inject
    lateinit var cacheRepository: ICacheRepository
    @Inject
    lateinit var dataRepository: IDataRepository

    val view: ILiveEventInfoView
    val channel: Channel
    val videoItem: VideoItem

    constructor(view: ILiveEventInfoView, arguments: Bundle) {
        // Injection has to happen before the cacheRepository lookups below, because reading a
        // lateinit field before it is assigned throws.
        CyteroApplication.getInstance().getAppComponent().inject(this)
        this.view = view
        // The cast throws if the cache has no entry for the uid or returns something other than a
        // Channel; the same holds for the VideoItem below.
        this.channel = cacheRepository.getChannelByUid(arguments.getString(KEY_CHANNEL_UID)) as Channel
        this.videoItem = cacheRepository.getItemByUid(arguments.getString(KEY_VIDEO_ITEM_UID)) as VideoItem
    }

    override fun onViewCreated() {
        super.onViewCreated()
        refreshEventStatus()
        view.refreshInfo(
                videoItem.moviePoster,
                videoItem.title,
                videoItem.description,
                videoItem.creationDate
        )
        requestRating()
    }

    /**
     * The ended flag is checked before liveStarted, so an ended event shows the ended label even
     * if liveStarted is also true.
     */
    private fun refreshEventStatus() {
        val state: String
        val showPlayBtn: Boolean
        if (videoItem.isEventEnded) {
            state = resources.getString(R.string.ended)
            showPlayBtn = false
        } else if (videoItem.liveStarted) {
            state = resources.getString(R.string.now)
            showPlayBtn = true
        } else {
            val source = videoItem.startLive

            val utcDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            // The trailing 'Z' is a quoted literal, so the zone is set to UTC, as the server
            // writes it.
            utcDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            try {
                // The server time is read as UTC and then formatted in the device's default zone,
                // as weekday, month, day and 12-hour time.
                val startDate = utcDateFormat.parse(source)
                val sdf = SimpleDateFormat("EEE, MMM d, hh:mm a", Locale.US)
                sdf.timeZone = TimeZone.getDefault()
                state = sdf.format(startDate)
            } catch (e: ParseException) {
                // If startLive does not match the pattern, this throws and refreshEventState is
                // never called.
                throw RuntimeException("Wrong date format")
            }
            // Upcoming events also show the play button; only ended events hide it.
            showPlayBtn = true
        }
        view.refreshEventState(state, showPlayBtn)
    }

    override fun onPlayClicked() {
        // getRouter() can return null, and then the click does nothing.
        getRouter()?.playLiveEvent(videoItem, channel)
    }

    override fun changeRateStatus(rated: Boolean, liked: Boolean) {
        val session = Session.getInstance()
        if (session.isLoggedIn) {
            // The success callback is empty. On error, the view is reset to the isRated and
            // isLiked flags held by videoItem.
            val disposable = dataRepository.changeRate(
                    videoItem,
                    rated,
                    liked
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { throwable ->
                        DPLog.e(throwable)
                        view.refreshRateState(videoItem.isRated, videoItem.isLiked)
                    })
            disposeOnDetached(disposable)
        } else {
            // For a logged-out user, the view is reset to the item's current flags and the router
            // is asked for authorization.
            view.refreshRateState(videoItem.isRated, videoItem.isLiked)
            getRouter()?.authorizationRequested(true)
        }
    }

    private fun requestRating() {
        val session = Session.getInstance()
        if (session.isLoggedIn) {
            // Unlike changeRate, this stream has no subscribeOn. The success callback reads the
            // flags from videoItem, so it relies on fillRating having set them.
            val disposable = dataRepository.fillRating(videoItem)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        view.refreshRateState(
                                videoItem.isRated,
                                videoItem.isLiked
                        )
                    }, { throwable -> DPLog.e(throwable) })
            disposeOnDetached(disposable)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // This calls the interface's implementation, not BasePresenter's.
        super<ILiveEventInfoPresenter>.onVisibilityChanged(visible)
        if (visible) {
            sendLiveEventInfoScreenEvent(videoItem, channel.channelId)
        }
    }

    private fun sendLiveEventInfoScreenEvent(videoItem: VideoItem, channelId: String) {
        AnalyticsHelper.goingToScreen(
                ScreenSelection(Screen.LIVE_EVENT_INFO)
                        .setVideoItem(videoItem)
                        .setBaseUid(channelId)
        )
    }
}
