/*
 * Retrofit interface for YouTube's video info call; the leading slash resolves the path against
 * the host root.
 */
package co.cytero.core.api

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface YouTubeApi {
    /**
     * The raw "&"-separated key=value text of the video's info.
     */
    @GET("/get_video_info")
    fun getVideoInfo(@Query("video_id") videoId: String): Single<String>
}
