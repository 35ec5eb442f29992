/*
 * Prepares a video item for playback on an IO thread. If the item has a series uid that the cache
 * lacks, the series is fetched from the data repository first. UrlLoader then resolves the item's
 * URL, and the URL, DRM config and paid-access flag are copied onto the same item, which is
 * re-emitted.
 */
package co.cytero.common.data

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.youtube.YoutubeRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.repositories.BaseDPLog

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class PrepareManager(private val dataRepository: IDataRepository,
                     private val cacheRepository: ICacheRepository) {
    val urlLoader = UrlLoader(YoutubeRepository(), dataRepository, BaseDPLog())

    fun prepare(videoItem: VideoItem): Observable<VideoItem> {
        return Observable.just(videoItem)
                .flatMap { cacheSeriesIfNeeded(it).toObservable() }
                .flatMap { fillVideoUrl(it).toObservable() }
                .subscribeOn(Schedulers.io())
    }

    private fun fillVideoUrl(videoItem: VideoItem): Single<VideoItem> {
        videoItem.clearUrl()
        return urlLoader
                .load(videoItem)
                .map { urlData ->
                    videoItem.setUrl(urlData.url, urlData.urlType)
                    videoItem.drmConfig = urlData.drmConfig
                    videoItem.paidAccess = urlData.paidAccess
                    videoItem.source?.setCyteroSource()
                    videoItem
                }
                .doOnError {
                    if (it is LoadUrlException) {
                        when (it.exceptionType) {
                            ExceptionType.UNPLAYABLE -> videoItem.setUrl("video/unplayable", null)
                            ExceptionType.GEOBLOCKED -> videoItem.setUrl("video/geoblocked", null)
                            ExceptionType.PRIVATE -> videoItem.setUrl("video/private", null)
                            ExceptionType.LOGIN_REQUIRED -> videoItem.setUrl("video/unauthorized", null)
                            // YOUTUBE failures reuse the unplayable marker.
                            ExceptionType.YOUTUBE -> videoItem.setUrl("video/unplayable", null)
                            else -> Unit
                        }
                    }
                }
    }


    private fun cacheSeriesIfNeeded(videoItem: VideoItem): Single<VideoItem> {
        // Items without a series uid skip the cache check and fetch.
        val uid = videoItem.seriesUid ?: return Single.just(videoItem)
        val cachedItem = cacheRepository.getItemByUid(uid)

        // The fetched series is discarded; map re-emits the original item so the chain continues
        // with it.
        return if (cachedItem != null) {
            Single.just(videoItem)
        } else
            dataRepository.getSeries(uid).map { videoItem }
    }


}
