/*
 * Renders a video's info screen: the presenter, built from the fragment arguments, loads the data
 * and calls refreshByVideoInfo, which fills a data-bound layout, preferring movie data fields and
 * falling back to the video's own.
 */
package co.cytero.videoapp.ui.fragment.videos.videoinfo

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.databinding.FragmentVideoInfoBinding
import co.cytero.videoapp.ui.IRouter
import co.cytero.videoapp.ui.base.BasePresenteredFragment
import co.cytero.videoapp.ui.util.ViewUtil

/**
 * Title, date, details and description of one video; for a movie or an episode, of its movie
 * data.
 */
class VideoInfoFragment : BasePresenteredFragment<IRouter, IVideoInfoPresenter>(), IVideoInfoView {
    /**
     * Null outside the view's lifetime, so presenter callbacks that arrive late are ignored.
     */
    private var binding: FragmentVideoInfoBinding? = null

    override fun createPresenter(): IVideoInfoPresenter = VideoInfoPresenter(this, arguments)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_video_info, container, false)
        return binding!!.root
    }

    override fun getLoadingProgressView(): View? = binding?.progress

    override fun refreshByVideoInfo(videoItem: VideoItem, info: MovieData?) {
        val binding = binding ?: return
        binding.thumbnail.showImage(info?.background ?: videoItem.thumb)
        ViewUtil.showHtmlText(binding.title, info?.title ?: videoItem.title)
        // The date always comes from the video, never from the movie data.
        ViewUtil.bindTimeAgo(videoItem.creationDate, binding.timeAgo, resources)
        // Drops a zero or negative year, missing values and empty strings, then joins the rest;
        // e.g. 2010, an empty rating and the genres Drama and War give "2010 · Drama, War".
        val details = listOfNotNull(info?.releaseYear?.takeIf { it > 0 }?.toString(), info?.mpaa,
                info?.genres?.joinToString(", ")).filter { it.isNotEmpty() }
        binding.details.text = details.joinToString(" · ")
        // With no details the line is removed from the layout rather than left blank.
        binding.details.visibility = if (details.isEmpty()) View.GONE else View.VISIBLE
        ViewUtil.showHtmlText(binding.description, info?.description ?: videoItem.description)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        /**
         * The extras of InfoActivity: the video uid and its channel or playlist id.
         */
        @JvmStatic
        fun newInstance(args: Bundle) = VideoInfoFragment().apply { arguments = args }
    }
}
