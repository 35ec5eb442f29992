/*
 * Declares the cache contract: nullable getters for items, channels, lists, episodes and moments,
 * put methods that store them, and an observable stream of moment lists per video uid.
 */
package co.cytero.common.cache

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.VideoItem

import io.reactivex.Observable

interface ICacheRepository {

    fun getItemByUid(uid: String): VideoItem?

    fun getChannelsByDirectoryId(directoryId: String): List<Channel>?

    fun getChannelByUid(uid: String): Channel?

    fun putItem(videoItem: VideoItem)

    /**
     * Overload of putItem that stores a channel rather than a video item.
     */
    fun putItem(channel: Channel)

    fun putSeriesEpisodes(seriesUid: String, episodes: Array<Array<VideoItem>>)

    fun putDirectoryChannels(directoryId: String, channels: List<Channel>)

    fun putMoments(videoUid: String, moments: List<Moment>)

    fun getMoments(videoUid: String): List<Moment>?

    fun onMoments(videoUid: String): Observable<List<Moment>>

    /**
     * Places one moment among the video's stored moments and publishes the updated list.
     */
    fun insertNewMoment(videoUid: String, newMoment: Moment)

    fun getChannelsItems(channelId: String): ArrayList<VideoItem>?

    fun getSeriesEpisodes(seriesUid: String): Array<Array<VideoItem>>?

    fun addChannelsItems(channelId: String, items: ArrayList<out VideoItem>)
}
