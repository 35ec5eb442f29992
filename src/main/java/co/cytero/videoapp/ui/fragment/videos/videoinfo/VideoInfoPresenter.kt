/*
 * Resolves a video item named by uid in the fragment arguments from the cache, then shows it in
 * the info view along with the movie details that belong to it. onViewCreated shows progress and
 * picks one of three sources: a series for episodes, a fetched movie for movies that lack details,
 * or the cached item as is. Both showInfo and showError hide that progress again. The
 * subscriptions are registered with disposeOnDetached. Each time the view becomes visible, an
 * analytics screen event is sent that is keyed by playlist or channel id.
 */
package co.cytero.videoapp.ui.fragment.videos.videoinfo

import android.os.Bundle

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.analytics.Screen
import co.cytero.core.analytics.ScreenSelection
import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.base.BasePresenter

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class VideoInfoPresenter(view: IVideoInfoView, val arguments:Bundle?) : BasePresenter<IRouter>(), IVideoInfoPresenter {

    val view: IVideoInfoView = view

    @Inject
    lateinit var mCacheRepository: ICacheRepository

    @Inject
    lateinit var mDataRepository: IDataRepository

    /**
     * Fills the lateinit repositories; this must finish before onViewCreated or getVideoItem touch
     * them.
     */
    init {
        CyteroApplication.getInstance().getAppComponent().inject(this)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        view.showProgress()
        val videoItem = getVideoItem()
        val seriesUid = videoItem.seriesUid
        // An episode shows its parent series' movie data rather than its own. The series is read
        // from the cache first and fetched from the data repository only on a cache miss.
        if (videoItem.isEpisode && seriesUid != null) {
            var cachedSeries = mCacheRepository.getItemByUid(seriesUid)

            val dataSource: Single<VideoItem> = if (cachedSeries != null)
                Single.just(cachedSeries) else
                mDataRepository.getSeries(seriesUid)
            // Results are observed on the main thread because the callbacks call view methods.
            val disposable = dataSource.observeOn(AndroidSchedulers.mainThread()).subscribe({
                series -> showInfo(videoItem, series.movieData)
            }, { error -> showError(error) })
            disposeOnDetached(disposable)

        } else if (videoItem.isMovie && videoItem.movieData == null) {
            // A movie whose cached copy has no movieData is fetched in full, and the fetched item
            // replaces the cached one in the view.
            disposeOnDetached(mDataRepository.getMovie(videoItem.uid).observeOn(AndroidSchedulers.mainThread()).subscribe({
                movie -> showInfo(movie, movie.movieData)
            }, { error -> showError(error) }))

        } else {
            // Covers all remaining cases, including episodes without a seriesUid and movies that
            // already have details. movieData may be null here.
            showInfo(videoItem, videoItem.movieData)
        }
    }

    /**
     * Throws a RuntimeException when the arguments, the VIDEO_ITEM_UID key or the cache entry is
     * missing. It is called again on every visibility change, so the cache is re-read each time.
     */
    private fun getVideoItem(): VideoItem {
        val videoUid = arguments?.getString("VIDEO_ITEM_UID")
        var videoItem:VideoItem? = null
        videoUid?.let { videoItem = mCacheRepository.getItemByUid(it)}
        when (videoItem) {
            null -> throw RuntimeException("Wrong video uid")
            else -> return videoItem as VideoItem
        }
    }

    private fun showInfo(videoItem: VideoItem, info: MovieData?) {
        view.refreshByVideoInfo(videoItem, info)
        view.hideProgress()
    }

    private fun showError(error: Throwable) {
        DPLog.e(error)
        view.hideProgress()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super<BasePresenter>.onVisibilityChanged(isVisible)
        if (isVisible) {
            sendVideoInfoScreenEvent(getVideoItem())
        }
    }

    private fun sendVideoInfoScreenEvent(videoItem: VideoItem) {
        val channelId = arguments?.getString("CHANNEL_ID")
        val playlistId = arguments?.getString("PLAYLIST_ID")

        // The playlist id wins when both ids are present. With neither, only an error is logged
        // and no event is sent.
        if (playlistId != null) {
        AnalyticsHelper.goingToScreen(ScreenSelection(Screen.PLAYLIST_VIDEO_INFO)
                .setVideoItem(videoItem).setBaseUid(playlistId))
        } else if (channelId != null) {
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.VIDEO_INFO)
                .setVideoItem(videoItem).setBaseUid(channelId))
        } else {
            DPLog.e(RuntimeException("Video group is empty - analytics event wasn't send"))
        }
    }
}
