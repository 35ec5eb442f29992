/*
 * Presenter for the screen of a live event that is not playing: it loads the channel and video
 * item from the cache by the uids in its arguments and fills the view with them. When the screen
 * is shown, it sets the pre-order button from isVideoPrivate and, for events that have not ended,
 * runs a countdown to the start time. At zero it either goes back or plays the event through the
 * router. isVideoPrivate also stores the private-access exception that the pre-order click later
 * passes on. Subscriptions are disposed on detach or on hide.
 */
package co.cytero.videoapp.ui.liveevent.inactive

import android.content.res.Resources
import android.os.Bundle

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.ExceptionType
import co.cytero.common.data.LoadUrlException
import co.cytero.common.data.PrepareManager
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.analytics.Screen
import co.cytero.core.analytics.ScreenSelection
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.base.BasePresenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class LiveEventInactivePresenter(view: ILiveEventInactiveView, arguments: Bundle) : BasePresenter<MainRouter>(), ILiveEventInactivePresenter {

    @Inject lateinit var cacheRepository: ICacheRepository
    @Inject lateinit var prepareManager: PrepareManager

    private val channel: Channel
    private val videoItem: VideoItem
    val view: ILiveEventInactiveView

    init {
        // Injection must run before the cache lookups below, or reading the lateinit
        // cacheRepository would throw.
        CyteroApplication.getInstance().appComponent.inject(this)

        this.view = view

        // The casts throw if a uid has no cached item, so the presenter can only be built for
        // items already in the cache.
        channel = cacheRepository.getChannelByUid(arguments.getString("KEY_CHANNEL_UID")) as Channel
        videoItem = cacheRepository.getItemByUid(arguments.getString("KEY_VIDEO_ITEM_UID")) as VideoItem
    }

    override fun onViewCreated() {
        super.onViewCreated()

        if (videoItem.isEventEnded) {
            view.hideDescription()
        } else {
            view.showDescription()
        }

        view.refreshInfo(videoItem.moviePoster, videoItem.title, videoItem.description)
    }

    override fun onShown() {
        super.onShown()

        // The timer is disposed on hide and the button check on detach, so each showing starts a
        // fresh countdown.
        refreshTimer()
        isVideoPrivate().subscribe(Consumer { isPrivate: Boolean ->
            if (isPrivate) {
                view.showPreOrderButton()
            } else {
                view.hidePreOrderButton()
            }
        }).also { disposeOnDetached(it) }
    }

    private fun refreshTimer() {
        if (videoItem.isEventEnded) {
            view.refreshEventState(getEventStateToDisplay(EventState.END), false)
        } else {
            view.refreshEventState(getEventStateToDisplay(EventState.FUTURE), true)

            // startLive must match this pattern, or parse throws inside onShown.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            // The trailing 'Z' is matched only as literal text, so the zone is set to UTC, as the
            // server writes it.
            val startTimeMillis = simpleDateFormat.parse(videoItem.startLive).time

            // Ticks every 250 ms until the event starts, then checks access and either leaves or starts playback
            Observable.interval(0, 250, TimeUnit.MILLISECONDS)
                .map { startTimeMillis - System.currentTimeMillis() }
                .takeUntil { timeToEvent: Long -> timeToEvent <= 0 }
                .flatMap { timeToEvent: Long ->
                    if (timeToEvent <= 0) {
                        // takeUntil passes the first non-positive value and then completes, so
                        // this access check runs once. Its Boolean is dropped by the String filter
                        // below. The first tick has no delay, so an event already past its start
                        // goes straight here.
                        isVideoPrivate()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext { isPrivate: Boolean ->
                                if (isPrivate) {
                                    router?.executeBackAction()
                                } else {
                                    play()
                                }
                            }
                    } else {
                        // Positive remaining times become display text; the Strings then go
                        // through distinctUntilChanged.
                        Observable.just(timeToEvent)
                            .map { generateTimeToEventText(it, resources) }
                    }
                }
                .filter { it is String }
                .cast(String::class.java)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text: String ->
                    DPLog.d("Refresh timer field $text")
                    // Four ticks share most seconds, so the view updates only when the text
                    // changes.
                    view.refreshTimer(text)
                }
                .also { disposeOnHide(it) }
        }
    }

    /**
     * Splits the milliseconds by truncation. For example, 90061000 gives 1 day, then 3661000 ms
     * becomes 1 hour, 61000 ms becomes 1 minute and 1000 ms becomes 1 second. Leftover
     * milliseconds are dropped.
     */
    fun generateTimeToEventText(timeToEvent: Long, resources: Resources): String {
        val daysLong = TimeUnit.MILLISECONDS.toDays(timeToEvent)
        val hoursMillis = timeToEvent - TimeUnit.DAYS.toMillis(daysLong)
        val hoursLong = TimeUnit.MILLISECONDS.toHours(hoursMillis)
        val minutesMillis = hoursMillis - TimeUnit.HOURS.toMillis(hoursLong)
        val minutesLong = TimeUnit.MILLISECONDS.toMinutes(minutesMillis)
        val secondsMillis = minutesMillis - TimeUnit.MINUTES.toMillis(minutesLong)
        val secondsLong = TimeUnit.MILLISECONDS.toSeconds(secondsMillis)

        // The plural form is picked by the day count as an Int.
        val daysAbbreviation = resources.getQuantityString(R.plurals.days, daysLong.toInt())

        val daysText = String.format(daysAbbreviation, daysLong.toInt())
        val eventTimer = resources.getString(R.string.event_timer)
        val timerText = String.format(eventTimer, hoursLong, minutesLong, secondsLong)

        return "$daysText $timerText"
    }

    fun play() {
        // Leaves this screen before opening playback of the same item and channel.
        router?.executeBackAction()
        router?.playLiveEvent(videoItem, channel)
    }

    /**
     * Every state other than END maps to the starts text.
     */
    private fun getEventStateToDisplay(eventState: EventState): String {
        return when (eventState) {
            EventState.END -> resources.getString(R.string.event_ended)
            else -> resources.getString(R.string.event_starts)
        }
    }

    override fun onShareClicked(fragment: BaseFragment) {
        router?.shareLiveEvent(fragment, channel, videoItem)
    }

    override fun onPreOrderClick() {
        // Does nothing unless isVideoPrivate earlier captured a PRIVATE exception.
        urlException?.let { exception ->
            router?.showSubscriptionScreen(exception)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super<BasePresenter>.onVisibilityChanged(visible)

        if (visible) {
            // Sent on each change to visible, with the screen chosen by whether the event has
            // ended.
            sendLiveEventInfoScreenEvent(videoItem, channel, if (videoItem.isEventEnded) Screen.LIVE_EVENT_END else Screen.LIVE_EVENT_FUTURE)
        }
    }

    /**
     * Only assigned when an error of type PRIVATE is caught, and kept after that.
     */
    private var urlException: LoadUrlException? = null

    fun isVideoPrivate(): Observable<Boolean> {
        // Ended events count as not private without calling prepare.
        if (videoItem.isEventEnded) {
            return Observable.just(false)
        }

        // Each successful emission maps to false. In onErrorReturn, only a LoadUrlException of
        // type PRIVATE gives true, and any other error gives false, so the returned stream never
        // errors.
        return prepareManager.prepare(videoItem)
            .flatMap { Observable.just(false) }
            .onErrorReturn { thr: Throwable ->
                val exception = thr as? LoadUrlException
                val isPrivate = exception?.exceptionType == ExceptionType.PRIVATE
                if (isPrivate) {
                    urlException = exception
                }
                return@onErrorReturn isPrivate
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The !! throws if the channel has no channelId.
     */
    private fun sendLiveEventInfoScreenEvent(videoItem: VideoItem, channel: Channel, screen: Screen) {
        AnalyticsHelper.goingToScreen(
                        ScreenSelection(screen)
                            .setVideoItem(videoItem)
                            .setBaseUid(channel.channelId!!)
        )
    }
}
