/*
 * Video info view, fed a video and optional movie data that overrides its fields.
 */
package co.cytero.videoapp.ui.fragment.videos.videoinfo

import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ui.base.IView

interface IVideoInfoView : IView {
    fun refreshByVideoInfo(videoItem: VideoItem, info: MovieData?)
}
