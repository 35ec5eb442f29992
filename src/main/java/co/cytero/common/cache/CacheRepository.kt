/*
 * Keeps video items, channels, directory and channel lists, series episodes and moments in hash
 * maps for the life of the instance. Item and channel keys are lowercased on both write and read,
 * so those lookups ignore case, while the other maps use keys exactly as given. putMoments and
 * insertNewMoment store a list and emit it on a subject that onMoments filters per video uid.
 */
package co.cytero.common.cache

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.VideoItem

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

/**
 * In-memory cache of video items, channels, series episodes and moments.
 */
class CacheRepository @Inject constructor() : ICacheRepository {
    private val items: MutableMap<String, VideoItem> = HashMap()
    private val channels: MutableMap<String, Channel> = HashMap()
    private val directoryChannels: MutableMap<String, List<Channel>> = HashMap()
    private val channelsItems: MutableMap<String, ArrayList<VideoItem>> = HashMap()
    private val seriesEpisodesItems: MutableMap<String, Array<Array<VideoItem>>> = HashMap()
    private val _moments: MutableMap<String, List<Moment>> = HashMap()
    /**
     * Carries each stored moment list with its uid; as a publish subject it reaches only current
     * subscribers, hence the replay in onMoments.
     */
    private val momentsChangedSubject: PublishSubject<Pair<String, List<Moment>>> = PublishSubject.create()

    override fun getItemByUid(uid: String): VideoItem? =
            items[uid.toLowerCase()]

    override fun getChannelsByDirectoryId(directoryId: String): List<Channel>? =
            directoryChannels[directoryId]

    override fun getChannelByUid(uid: String): Channel? =
            channels[uid.toLowerCase()]

    override fun putItem(videoItem: VideoItem) {
        items[videoItem.uid.toLowerCase()] = videoItem
    }

    override fun putItem(channel: Channel) {
        channels[channel.channelId.toLowerCase()] = channel
    }

    override fun putSeriesEpisodes(seriesUid: String, episodes: Array<Array<VideoItem>>) {
        seriesEpisodesItems[seriesUid] = episodes
    }

    override fun putDirectoryChannels(directoryId: String, channels: List<Channel>) {
        directoryChannels[directoryId] = channels
    }

    override fun putMoments(videoUid: String, moments: List<Moment>) {
        // Stored before emitting, so an observer that calls getMoments during the emission already
        // sees the new list.
        this._moments[videoUid] = moments
        momentsChangedSubject.onNext(Pair(videoUid, moments))
    }

    override fun getMoments(videoUid: String): List<Moment>? = _moments[videoUid]

    /**
     * A new subscriber first gets the cached list for this uid, if any, then every later change.
     */
    override fun onMoments(videoUid: String): Observable<List<Moment>> =
            momentsChangedSubject.startWith(Observable.defer {
                // Deferred so the cached list is read when a subscriber arrives, not when
                // onMoments is called.
                getMoments(videoUid)?.let {
                    Observable.just(Pair(videoUid, it))
                } ?: Observable.empty()
            }).filter {
                it.first == videoUid
            }.map {
                it.second
            }

    override fun insertNewMoment(videoUid: String, newMoment: Moment) {
        val changedMoments: MutableList<Moment> = mutableListOf()
        _moments[videoUid]?.let {
            changedMoments.addAll(it)
        }
        // Finds the first moment with a strictly later timeMarker; for markers 10, 20, 30 and a
        // new 20 the position is 2, so equal markers keep their arrival order.
        var insertPosition = 0
        while (insertPosition < changedMoments.size) {
            if (changedMoments[insertPosition].timeMarker > newMoment.timeMarker) {
                break
            }
            insertPosition++
        }
        // When no later moment exists, the new one goes at the end, as for a first moment on an
        // empty or absent list.
        if (insertPosition < changedMoments.size) {
            changedMoments.add(insertPosition, newMoment)
        } else {
            changedMoments.add(newMoment)
        }
        putMoments(videoUid, changedMoments)
    }

    override fun getChannelsItems(channelId: String) = channelsItems[channelId]

    override fun getSeriesEpisodes(seriesUid: String) = seriesEpisodesItems[seriesUid]

    override fun addChannelsItems(channelId: String, items: ArrayList<out VideoItem>) {
        // Appends without removing duplicates, so adding the same items twice lists them twice.
        channelsItems[channelId] = channelsItems[channelId]?: ArrayList()
        channelsItems[channelId]?.apply {
            addAll(items)
        }
        // Also indexes each item by lowercased uid so getItemByUid finds it.
        items.forEach { putItem(it) }
    }
}
