/*
 * Resolves a video id to one playable stream URL by querying the video-info endpoint and picking a
 * preferred format from the response. The init block builds the Retrofit client: the logging level
 * follows debuggability, a string converter is registered ahead of Gson, and calls run on an
 * eight-thread pool. getUrl takes the raw ampersand-separated response, finds the player_response
 * parameter and URL-decodes it into JSON. parseVideoFormats turns that JSON into VideoInfo items,
 * and findBestUrl picks one by a fixed itag order. If no URL is found, the returned Single fails
 * with an UNPLAYABLE LoadUrlException.
 */
package co.cytero.common.data.youtube

import co.cytero.common.data.ExceptionType
import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.YouTubeApi
import co.cytero.core.util.AppUtil
import co.cytero.core.util.CoreLogTags
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication

import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.net.URLDecoder
import java.util.concurrent.Executors

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Uses UTF-8 percent-decoding, so an escape such as %7B becomes { and a plus sign becomes a space.
 */
fun decode(value: String): String = URLDecoder.decode(value, "UTF-8")

/**
 * Both defaults read from the CyteroApplication singleton, so it must exist before this is
 * constructed without arguments.
 */
class YoutubeRepository(
    private val playbackFailedMessage: String = CyteroApplication.getInstance().getString(R.string.playback_failed_unplayble),
    isDebuggable: Boolean = AppUtil.isDebuggable(CyteroApplication.getInstance())
) : IYoutubeRepository {
    private val mYoutubeApi: YouTubeApi
    private val mRetrofit: Retrofit

    init {
        val gson = Gson()

        val httpLoggingInterceptor = HttpLoggingInterceptor()
        if (isDebuggable)
            // BODY logs full request and response bodies, so it is only switched on for debuggable
            // builds.
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        else
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        val clientBuilder = OkHttpClient().newBuilder()
        clientBuilder.interceptors().add(httpLoggingInterceptor)

        mRetrofit = Retrofit.Builder()
            .baseUrl("https://www.youtube.com")
            .client(clientBuilder.build())
            .addConverterFactory(ToStringConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.from(Executors.newFixedThreadPool(8))))
            .build()
        mYoutubeApi = mRetrofit.create(YouTubeApi::class.java)
    }

    override fun getUrl(videoId: String): Single<String> {
        return mYoutubeApi.getVideoInfo(videoId)
            .subscribeOn(Schedulers.io())
            .map { response ->
                DPLog.vt(CoreLogTags.YOUTUBE_API, "YouTube response: %s", response)
                // Kotlin's split keeps trailing empty pieces, and dropLastWhile removes them, so
                // "a=1&b=2&" gives ["a=1", "b=2"].
                val params = response.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                for (param in params) {
                    if (param.startsWith("player_response=")) {
                        val playerResponse: String = param.substring("player_response=".length)
                        val playerResponseJson: String = decode(playerResponse)
                        val videoFormats = parseVideoFormats(playerResponseJson)
                        // return@map leaves only the lambda and emits the first URL found; if a
                        // player_response yields no preferred format, the loop moves on to later
                        // parameters.
                        findBestUrl(videoFormats)?.let {
                            return@map it
                        }
                    }
                }
                // Reached when no player_response parameter is present or none yields a preferred
                // format; throwing inside map makes the Single emit this error.
                throw LoadUrlException(playbackFailedMessage, ExceptionType.UNPLAYABLE, null)
            }
    }

    // Returns whatever it managed to collect. A missing streamingData or formats key, or invalid
    // JSON, is logged and yields an empty or partial list, while a bad single entry only skips
    // that entry.
    private fun parseVideoFormats(videoInfosString: String): List<VideoInfo> {
        val videoFormats = ArrayList<VideoInfo>()
        try {
            val gson = Gson()
            val root = gson.fromJson(videoInfosString, JsonObject::class.java)
            val streamingData = root.getAsJsonObject("streamingData")
            val items = streamingData.getAsJsonArray("formats")
            for (item in items) {
                try {
                    val formatObj = item.asJsonObject
                    val vf = VideoInfo(formatObj)
                    DPLog.dt(CoreLogTags.YOUTUBE_API, "Got video info: [%s]", vf.toString())
                    videoFormats.add(vf)
                } catch (e: Exception) {
                    DPLog.e("parse video info exception", e)
                }

            }
        } catch (e: Exception) {
            DPLog.e("parse video formats exception", e)
        }
        return videoFormats
    }

    // The first tag in the array that matches any format wins. For example, if the list holds
    // itags 18 and 22, 22 is chosen because it is checked before 18. Returns null when no tag
    // matches.
    private fun findBestUrl(videoFormats: List<VideoInfo>): String? {
        var bestFormat: VideoInfo? = null

        for (targetItag in arrayOf("37", "22", "18", "17")) {
            bestFormat = videoFormats.firstOrNull { it.itag == targetItag }
            if (bestFormat != null) {
                break
            }
        }
        DPLog.dt(CoreLogTags.YOUTUBE_API, "Best Format: [%s]", bestFormat)
        return bestFormat?.url
    }

    // A missing key makes jsonObject[key] null, so asString throws and parseVideoFormats drops the
    // whole entry; type is filled from the projectionType key.
    private class VideoInfo(jsonObject: JsonObject) {
        var itag: String? = null
        var type: String? = null
        var quality: String? = null
        var url: String? = null

        /**
         * Used only for the debug logs in parseVideoFormats and findBestUrl.
         */
        override fun toString(): String {
            return String.format(
                "VideoInfo itag: [%s], Type: [%s], Quality: [%s], URL: [%s]",
                itag, type, quality, url
            )
        }

        init {
            itag = jsonObject["itag"].asString
            type = jsonObject["projectionType"].asString
            quality = jsonObject["quality"].asString
            url = jsonObject["url"].asString
        }
    }
}
