/*
 * Shows a details row for one VideoItem. The view holder is built from the info-block layout. On
 * each bind, the presenter looks up the cached series episodes and the watch progress for the
 * item, then passes them to MovieDetailsInfoBlockViewHolder.bind, which fills the views. Both
 * repositories are injected in init, so they are set before any bind reads them.
 */
package co.cytero.tvapp.ui.details

import android.support.v17.leanback.widget.RowPresenter
import android.view.LayoutInflater
import android.view.ViewGroup

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository

import javax.inject.Inject

class MovieDetailsInfoBlockPresenter: RowPresenter() {

    @Inject
    lateinit var mCacheRepository: ICacheRepository

    @Inject
    lateinit var mHistoryProgressRepository: IHistoryProgressRepository

    init {
        // With no header presenter this row gets no header, and turning off the select effect
        // keeps the row from dimming when focus changes.
        headerPresenter = null
        setSelectEffectEnabled(false)

        // Injection has to run here, because onBindRowViewHolder reads the lateinit repositories
        // and would throw if they were still unset.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.tv_movie_details_info_block, parent, false)
        return MovieDetailsInfoBlockViewHolder(view)
    }

    override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(vh, item)
        // The row item must be a VideoItem, otherwise this cast throws ClassCastException.
        val videoItem = item as VideoItem
        // Stretches the containing ViewGroup to full width, and does nothing while the view has no
        // parent yet.
        vh.view.parent?.let {
            val parent = it as? ViewGroup
            parent?.let { group ->
                group.layoutParams.width =  ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        val holder = vh as MovieDetailsInfoBlockViewHolder

        val seriesEpisodes = mCacheRepository.getSeriesEpisodes(videoItem.uid)
        // This value decides whether the holder hides the play button for a series.
        val hasEpisode = videoItem.hasAnEpisode(seriesEpisodes)
        val progressState = mHistoryProgressRepository.getProgressState(videoItem)
        holder.bind(videoItem, hasEpisode, progressState)
    }

    override fun onSelectLevelChanged(vh: RowPresenter.ViewHolder) {
        super.onSelectLevelChanged(vh)
    }
}
