/*
 * VideoItem models one playable entry (video, movie, series, episode, live event or moment),
 * filled by Gson from the API's JSON keys and later given client-side state such as the stream
 * url, DRM config, like state and a linked ad. Computed properties derive display values with
 * fallbacks, for example a movie poster that falls back to the metadata thumbnail. The
 * ImaVideoItem overrides expose these fields to ad code, and isAdsCompatible decides ad
 * eligibility from paidAccess and the source provider. Companion factories build items from
 * playlist entries, series JSON or MovieData, and from three shapes of search hit.
 */
package co.cytero.core.api.model

import android.text.TextUtils

import co.cytero.common.data.DrmConfig
import co.cytero.core.api.model.util.array
import co.cytero.core.api.model.util.child
import co.cytero.core.api.model.util.int_
import co.cytero.core.api.model.util.string

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Fields without SerializedName are matched by Gson under their own names, or are set by the
 * factories and callers. The class is open, and fromSeries(MovieData) returns the SeriesVideoItem
 * subclass.
 */
open class VideoItem : Serializable, ImaVideoItem {

    @SerializedName("id") var id: String? = null
    /**
     * Defaults to the empty string rather than null, so itemsUid can return it as a non-null
     * String.
     */
    @SerializedName("uid") var uid: String = ""
    @SerializedName(value = "start")
    var startLive: String? = null
    @SerializedName(value = "_id")
    open var source: VideoSource? = null
    @SerializedName(value = "type")
    var videoType: String? = null
    @SerializedName(value = "contentDetails")
    var mContentDetails: VideoContentDetails? = null
    @SerializedName(value = "metadata")
    var metadata: VideoMetadata? = null
    var duration: Long = 0
    @SerializedName(value = "title")
    var title: String? = null
    var tag: String? = null
    @SerializedName(value = "ended")
    var ended: Boolean? = true
    /**
     * Read as seconds by timeMarkerMs, and set from the moment hit's "timemarker" in
     * fromMomentSearchResult.
     */
    var timeMarker: Int = 0
    @SerializedName(value = "description")
    var description: String? = null
    @SerializedName(value = "poster")
    var poster: String? = null
    @SerializedName(value = "background")
    var background: String? = null
    @SerializedName(value = "accessType")
    var accessType: String? = null
    @SerializedName(value = "channels") var channels: Array<String>? = null
    @SerializedName(value = "is247") var is24by7LiveEvent: Boolean = false
    @SerializedName("movieData") var movieData: MovieData? = null
    @SerializedName("seriesData") var seriesData: SeriesData? = null
    @SerializedName(value = "videoCategory")
    var videoCategory: VideoCategory? = null
    var hasSeries: Boolean = false
    var channel: Channel? = null

    var url: String? = null
    var urlType: String? = null
    var drmConfig: DrmConfig? = null

    var isVideoLiked: Boolean? = null
    /**
     * Only setIsLiked makes this true, even when it is passed null.
     */
    var isRatingKnown: Boolean = false
        private set

    @SerializedName(value = "series")
    var episodeData: EpisodeData? = null

    @SerializedName(value = "ads")
    var adsConfig: VideoItemAdsConfig? = null

    var adsItem: PlaylistItem? = null

    // Paid content is never treated as ads-compatible
    var paidAccess: Boolean = false

    /**
     * Paid items are rejected first, so the source checks below never run for them.
     */
    override fun isAdsCompatible(): Boolean {
        if (paidAccess) return false

        val source = source
        if (source == null) {
            // A missing source is reported to Crashlytics as a non-fatal exception and makes the
            // item ineligible for ads, instead of throwing.
            Crashlytics.logException(RuntimeException("isCountForAds() VideoItem.source is empty. Uid: $uid type: $videoType"))
            return false
        }
        // Provider names are compared case-insensitively. Facebook is rejected, and YouTube passes
        // only when isDownloadedYoutubeVideo holds; any other provider passes. For example,
        // "Vimeo" gives true, and "youtube" without a content-details url gives false.
        return !"Facebook".equals(source.source, ignoreCase = true) && ("Youtube".equals(source.source, ignoreCase = true) && isDownloadedYoutubeVideo || "Youtube".equals(source.source, ignoreCase = true) != true)
    }

    override val itemAdsConfig: VideoItemAdsConfig?
        get() = adsConfig

    override val itemsUid: String
        get() = uid

    override val sourceUid: String?
        get() = source?.uid

    override val itemsDuration: Long
        get() = duration

    override val itemsDescription: String?
        get() = description

    override val itemsTitle: String?
        get() = title

    override val categoryName: String?
        get() = videoCategory?.name

    override val itemsAdsItem: AdsItem? get() = adsItem

    override val seriesUid: String? get() = episodeData?.seriesUid

    /**
     * Converts seconds to milliseconds, e.g. 90 becomes 90000; a marker above about 2.1 million
     * seconds overflows Int.
     */
    val timeMarkerMs: Int
        get() = timeMarker * 1000

    /**
     * Unlike sourceUid, this throws a NullPointerException when source is null.
     */
    val guid: String
        get() = source!!.uid

    val thumb: String?
        get() = metadata?.thumb

    val belsarioThumb: String?
        get() = metadata?.belsarioThumb

    val channelThumb: String?
        get() = metadata?.channelThumb

    val isRated: Boolean
        get() = isVideoLiked != null

    /**
     * An unknown rating (null) counts as not liked.
     */
    val isLiked: Boolean
        get() = isVideoLiked != null && isVideoLiked!!

    /**
     * Passing null clears the rating but still marks it as known.
     */
    fun setIsLiked(isLiked: Boolean?) {
        isVideoLiked = isLiked
        isRatingKnown = true
    }

    val isEventEnded: Boolean
        get() = ended == true

    val isAds: Boolean
        get() = adsItem != null

    val liveStarted: Boolean
        get() {
            if (isEventEnded) return false

            // startLive must be set and match this pattern, with exactly two fraction digits, e.g.
            // "2000-01-01T10:00:00.00Z"; it is read as UTC. A missing or unparseable value counts
            // as not started.
            val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'", Locale.US)
            f.timeZone = TimeZone.getTimeZone("UTC")
            // The elvis return inside the try leaves the getter with false when startLive is null.
            val date = try { f.parse(startLive ?: return false) } catch (e: ParseException) { return false }

            // UTC has no offset, so this adds 0 and the check compares the parsed instant with the
            // current time.
            val offset = TimeZone.getTimeZone("UTC").getOffset(System.currentTimeMillis())

            return date.time < System.currentTimeMillis() + offset
        }

    open val creationDate: Date?
        get() = metadata?.creationDate

    val moviePoster: String?
        get() {
            val moviePoster = if (movieData == null) null else movieData!!.poster
            // TextUtils.isEmpty treats null and "" alike, so an empty poster also falls back to
            // thumb, which may itself be null.
            return if (TextUtils.isEmpty(moviePoster)) thumb else moviePoster
        }

    val movieBackground: String?
        get() {
            // Falls back in order through movieData.background, then background, then thumb; a
            // null or empty value moves on to the next.
            var movieBackground = if (movieData == null) null else movieData!!.background
            if (movieBackground == null || movieBackground.isEmpty()) {
                movieBackground = background
            }
            return if (movieBackground == null || movieBackground.isEmpty()) thumb else movieBackground
        }

    val firstChannel: Channel?
        get() {
            val channels = channels
            if (channels != null && channels.isNotEmpty()) {
                // Only the first channel id is used, passed as both of the first two Channel
                // arguments. For example, channels ["abc"] with videoType "series" gives
                // Channel("abc", "abc", "series").
                val channelId = channels[0]
                // Channel kind follows the video type: movies, series or any
                val channelType = when (videoType) {
                    "movie" -> "movies"
                    "series" -> "series"
                    else -> "any"
                }
                return Channel(channelId, channelId, channelType)
            }
            return null
        }

    /**
     * Any non-empty tag marks a moment; fromMomentSearchResult sets it from the hit's "tag".
     */
    val isMoment: Boolean
        get() = !TextUtils.isEmpty(tag)

    private val isDownloadedYoutubeVideo: Boolean
        get() {
            // The !! throws when source is null; isAdsCompatible reaches this only after its own
            // null check.
            if ("Youtube".equals(source!!.source, ignoreCase = true) && mContentDetails != null) {
                return !TextUtils.isEmpty(mContentDetails!!.url)
            }
            return false
        }

    fun needInfo(): Boolean {
        // Ad items never need info. Other items need it while their title is null or empty, which
        // includes non-ad items made by fromPlaylistItem.
        return !isAds && TextUtils.isEmpty(title)
    }

    val isVideo: Boolean
        get() = videoType == "video"

    /**
     * Any item carrying movieData counts, including the series items built by the fromSeries
     * factories.
     */
    val isMovie: Boolean
        get() = movieData != null || videoType == "movie"

    val isLiveEvent: Boolean
        get() = videoType == "liveEvent"

    open val isSeries: Boolean
        get() = videoType == "series"

    @Suppress("unused")
    val isEpisode: Boolean
        get() = videoType == "episode"

    @Suppress("unused")
    val isEpg: Boolean
        get() = videoType == "epg"

    /**
     * Copies only this subset of fields by reference. uid, videoType, url, tag, ended, adsItem and
     * the like keep their current values.
     */
    fun copyInfo(video: VideoItem) {
        id = video.id
        source = video.source
        title = video.title
        metadata = video.metadata
        duration = video.duration
        mContentDetails = video.mContentDetails
        description = video.description
        channels = video.channels
        movieData = video.movieData
        hasSeries = video.hasSeries
    }

    fun setUrl(url: String?, urlType: String?) {
        this.url = url
        this.urlType = urlType
    }

    /**
     * Clears url, urlType and drmConfig together, so a later stream cannot be paired with a stale
     * DRM config.
     */
    fun clearUrl() {
        setUrl(null, null)
        drmConfig = null
    }

    override fun toString(): String {
        return "Video [title=" + title + ", is movie=" + isMovie +
                ", url=" + url + "]"
    }

    fun hasSeries(): Boolean {
        return hasSeries
    }

    /**
     * True when at least one season holds a non-null episode. For example, [[], [ep]] gives true,
     * while [[], []] and null give false.
     */
    fun hasAnEpisode(allEpisodes: Array<Array<VideoItem>>?): Boolean {
        return allEpisodes != null
                && (allEpisodes
                .filterNotNull()
                .any { it.filterNotNull().size > 0 })
    }

    /**
     * Finds the season and position of the episode with the given uid, or of the episode
     * right after it when [nextEpisode] is set. Without a uid the first episode is returned.
     */
    @SuppressWarnings("unused")
    fun getSeasonWithPositionByProgress(
            allEpisodes: Array<Array<VideoItem>>?,
            episodeUid: String? = null,
            nextEpisode: Boolean = false
    ): Pair<Array<VideoItem>, Int>? {
        // When a match is found with nextEpisode set, the flag makes the very next element win,
        // even one in the following season. Seasons [[a, b], [c]] with uid "b" give ([c], 0). A
        // match on the last episode, or no match at all, gives null.
        allEpisodes?.let { list ->
            var foundFirstEpisode = false
            list.forEach { episodes ->
                episodes?.let { episodeArray ->
                    episodeArray.forEachIndexed { episodeIndex, episode ->
                        if (episodeUid == null || foundFirstEpisode) {
                            // Without a uid, this returns the first episode of the first non-empty
                            // season, since empty seasons yield no iterations.
                            return Pair(episodeArray, episodeIndex)
                        }
                        if (episodeUid == episode.uid) {
                            if (!nextEpisode) {
                                return Pair(episodeArray, episodeIndex)
                            }
                            foundFirstEpisode = true
                        }
                    }
                }
            }
        }
        return null
    }

    @SuppressWarnings("unused")
    companion object {

        private const val CLASS_VIDEO = "Video"

        private const val CLASS_MOMENT = "Moment"


        @JvmStatic
        fun fromPlaylistItem(item: PlaylistItem): VideoItem {
            // The empty title makes needInfo true for non-ad items, so their details are expected
            // to be loaded later.
            val res = VideoItem()
            res.source = VideoSource(item.id)
            res.title = ""
            res.uid = item.id
            if (item.isAds) {
                res.adsItem = item
            }
            return res
        }

        @JvmStatic
        fun fromSeries(gson: Gson, element: JsonObject): VideoItem {
            // The same object is also parsed whole as MovieData. videoType is left unset, so
            // isSeries is false here.
            val vi = VideoItem()
            vi.id = string(element, "id")
            vi.uid = string(element, "uid")
            vi.title = string(element, "title")
            vi.description = string(element, "description")
            vi.movieData = gson.fromJson(element, MovieData::class.java)
            vi.hasSeries = true
            return vi
        }

        @JvmStatic
        fun fromSeries(movieData: MovieData): VideoItem {
            // Returns the SeriesVideoItem subclass so the channel ids from MovieData can be kept.
            val vi = SeriesVideoItem()
            vi.channelItemIds = movieData.channelIds
            vi.id = movieData.id
            vi.uid = movieData.uid
            vi.title = movieData.title
            vi.description = movieData.description
            vi.movieData = movieData
            vi.hasSeries = true
            return vi
        }

        fun fromVideoSearchResult(gson: Gson, obj: JsonObject): VideoItem {
            // The hit's "_source" gives the item, and the source is then replaced by one parsed
            // from the "_id" string.
            val res = gson.fromJson(obj.get("_source"), VideoItem::class.java)
            res.source = VideoSource.fromJsonString(gson, string(obj, "_id"))
            return res
        }

        /**
         * Has no SerializedName annotations, so Gson matches these property names directly against
         * the hit's "_source" keys.
         */
        data class SearchSeries(
            val seriesUid: String,
            val seriesTitle: String?,
            val seriesDescription: String?,
            val mpaa: String?,
            val poster: String? = null,
            val seriesBackground: String? = null,
            val genres: Array<String>? = null,
            val extras: Array<String>? = null,
            val creators: Array<String>? = null,
            val directors: Array<String>? = null,
            val cast: Array<String>? = null,
            val seasons: Array<SeriesSeason>? = null
        )

        fun fromSeriesSearchResult(gson: Gson, obj: JsonObject): VideoItem? {
            /**
             * A hit without "_source" yields null.
             */
            child(obj, "_source")?.let { source ->
                val searchSeries = gson.fromJson(source, SearchSeries::class.java)
                return VideoItem().apply {
                    id = string(obj, "_id")
                    uid = searchSeries.seriesUid
                    title = searchSeries.seriesTitle
                    description = searchSeries.seriesDescription
                    movieData = MovieData(
                        searchSeries.seriesBackground,
                        searchSeries.poster,
                        genres = searchSeries.genres,
                        mpaa = searchSeries.mpaa,
                        extras = searchSeries.extras,
                        creators = searchSeries.creators,
                        directors = searchSeries.directors,
                        cast = searchSeries.cast,
                        seasons = searchSeries.seasons,
                        uid = searchSeries.seriesUid,
                        title = searchSeries.seriesTitle,
                        description = searchSeries.seriesDescription
                    )
                    hasSeries = true
                    // Set explicitly so isSeries holds, unlike the two fromSeries factories.
                    videoType = "series"
                }
            }
            return null
        }

        fun fromMomentSearchResult(gson: Gson, obj: JsonObject): VideoItem? {
            // Only the first hit under inner_hits → "cytero.videos" → hits → hits is used.
            val innerHit: JsonObject? = child(obj, "inner_hits")
                    ?.let { innerHits -> child(innerHits, "cytero.videos") }
                    ?.let { uvideos -> child(uvideos, "hits") }
                    ?.let { hi -> array(hi, "hits") }
                    ?.firstOrNull()
                    ?.asJsonObject

            // The outer "_source" supplies videoId, timemarker and tag, while the inner hit
            // supplies the video itself; if either is missing, null is returned.
            val innerSource = child(obj, "_source")

            if (innerHit != null && innerSource != null) {
                val video = gson.fromJson(child(innerHit, "_source"), VideoItem::class.java)
                video.source = gson.fromJson<VideoSource>(child(innerSource, "videoId"), VideoSource::class.java)
                video.timeMarker = int_(innerSource, "timemarker")
                video.tag = string(innerSource, "tag")
                return video
            }
            return null
        }
    }
}
