/*
 * Tracks which live channel the programme guide has selected, the programme now airing on it and a
 * clock that ticks once per second, and exposes all three as Rx streams. setSelectedLiveChannel
 * pushes into a subject. Between onShown and onHide, subscriptions derive the current entry from
 * that subject and re-emit the channel just after the entry's stop time so the next entry is
 * picked up. They also send analytics whenever the channel id changes. handleChannelPreparedEvent
 * stamps when playback became ready, which decides whether leaving a channel is reported as a
 * watch duration or as a skip.
 */
package co.cytero.videoapp.ui.fragment.epg

import co.cytero.common.analytics.LiveChannelEventType
import co.cytero.core.analytics.Analytics
import co.cytero.core.api.model.LiveChannel
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

class EpgStateHandler {
    
    private var watchedLiveChannel: LiveChannel? = null
    
    /**
     * A value of -1 means no selection yet, or no prepared event since the last channel change;
     * sendLiveChannelAnalyticsEventByDuration checks both before reporting.
     */
    private var lastSelectionTime: Long = -1
    private var lastPreparedTime: Long = -1
    
    /**
     * Seeded with the construction time so a subscriber gets a value before the first one-second
     * tick.
     */
    private val currentTimeSubject = BehaviorSubject.createDefault(System.currentTimeMillis())

    private val currentEntry = BehaviorSubject.create<LiveChannel.IntervalEntry>()
    
    private var selectedPosition: Int = -1
    private val selectedLiveChannel = BehaviorSubject.create<LiveChannel>()
    
    private var shownDisposables: CompositeDisposable? = null
    
    private var refreshEntryDisposable: Disposable? = null

    init {
        CyteroApplication.getInstance()
            .appComponent
            .inject(this)
    }


    fun onCurrentEntryChanged(): Observable<LiveChannel.IntervalEntry> = currentEntry.distinctUntilChanged()

    fun onCurrentTimeSubjectChanged(): Observable<Long> = currentTimeSubject.subscribeOn(Schedulers.computation())

    fun getSelectedLiveChannel(): LiveChannel? {
        return selectedLiveChannel.value
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun setSelectedLiveChannel(liveChannel: LiveChannel, position: Int) {
        selectedPosition = position
        selectedLiveChannel.onNext(liveChannel)
    }

    fun onShown() {
        shownDisposables = CompositeDisposable()
        shownDisposables?.add(selectedLiveChannel
            .map {
                return@map it.currentEntry
            }
            .distinctUntilChanged()
            .subscribe {
                // Each distinct entry disposes the previous timer, so only the newest entry's end
                // is watched.
                scheduleEntryRefresher(it)
                currentEntry.onNext(it)
            })
        // The previous channel's duration is reported before watchedLiveChannel is replaced.
        // lastPreparedTime is reset so the new channel counts as a skip until
        // handleChannelPreparedEvent runs.
        shownDisposables?.add(onSelectedChannelChanged()
            .observeOn(Schedulers.io())
            .subscribe {
                sendLiveChannelViewAnalyticEvent(it)
                sendLiveChannelAnalyticsEventByDuration()
                lastSelectionTime = System.currentTimeMillis()
                lastPreparedTime = -1
                watchedLiveChannel = it
            })
        shownDisposables?.add(Flowable.interval(1, TimeUnit.SECONDS)
            .map { System.currentTimeMillis() }
            .subscribe {
                currentTimeSubject.onNext(it)
            })
    }

    fun onHide() {
        shownDisposables?.dispose()
        sendLiveChannelAnalyticsEventByDuration()
    }

    private fun scheduleEntryRefresher(intervalEntry: LiveChannel.IntervalEntry) {
        refreshEntryDisposable?.dispose()
        // Fires one millisecond after stopTime: with stopTime 10000 and now 9000, it waits 1001
        // ms.
        val disposable = Observable.timer(intervalEntry.stopTime + 1 - System.currentTimeMillis(),
            TimeUnit.MILLISECONDS)
            .subscribe {
                // Re-emitting the same channel makes the map in onShown re-read currentEntry, and
                // distinctUntilChanged passes it on only if the entry differs.
                // onSelectedChannelChanged ignores this re-emission because the channelId is
                // unchanged.
                selectedLiveChannel.onNext(selectedLiveChannel.value!!)
            }
        shownDisposables?.add(disposable)
        refreshEntryDisposable = disposable
    }
    
    private fun sendLiveChannelViewAnalyticEvent(liveChannel: LiveChannel) {
        val session = Session.getInstance()

        if (session.isLoggedIn) {
            Analytics.sendLiveChannelHistory(liveChannel)
        }
    }

    private fun sendLiveChannelAnalyticsEventByDuration() {
        watchedLiveChannel?.let { liveChannel ->
            if (lastSelectionTime != -1L){
                // If playback was prepared at 10000 ms and now is 17500 ms, this gives 7 seconds,
                // which is sent as a duration. Under 5 seconds, or no prepared event at all, is
                // sent as SKIP.
                val seconds = (System.currentTimeMillis() - lastPreparedTime)/1000
                if (lastPreparedTime != -1L && seconds >= 5) {
                    Analytics.sendLiveChannelWatchDuration(liveChannel, seconds)
                } else {
                    Analytics.sendLiveChannelEvent(liveChannel, LiveChannelEventType.SKIP)
                }
            }
        }

        // Cleared so that a later call, such as onHide right after a switch, does not report the
        // same channel again.
        watchedLiveChannel = null
    }

    /**
     * Only channelId is compared, so timer re-emissions of the same channel do not count as a
     * switch.
     */
    fun onSelectedChannelChanged() = selectedLiveChannel.distinctUntilChanged { previous, current ->
        previous.channelId.equals(current.channelId)
    }
        .subscribeOn(Schedulers.io())


    fun handleChannelPreparedEvent() {
        lastPreparedTime = System.currentTimeMillis()
    }

}
