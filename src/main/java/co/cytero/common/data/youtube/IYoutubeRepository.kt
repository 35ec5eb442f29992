/*
 * Resolves a YouTube video id to a URL the player can stream.
 */
package co.cytero.common.data.youtube

import io.reactivex.Single

interface IYoutubeRepository {
    /**
     * The playable stream URL of a YouTube video.
     */
    fun getUrl(videoId: String): Single<String>
}
