/*
 * An immutable choice built only through the companion factories. Movie and extra set just video
 * and channel, leaving position 0 and the rest null. Unselected sets nothing but its type.
 */
package co.cytero.videoapp.ui.viewmodel.movieinfo

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

/**
 * What the movie info screen asked to play: a movie of a channel, an episode at a position of
 * its season, or an extra of a movie; Unselected clears the choice.
 */
class SelectedItem private constructor(
        val type: Type,
        val video: VideoItem? = null,
        val channel: Channel? = null,
        val season: Array<VideoItem>? = null,
        val position: Int = 0,
        val series: VideoItem? = null) {

    enum class Type { Unselected, Movie, Episode, Extra }

    companion object {
        @JvmStatic
        fun selectMovie(movie: VideoItem, channel: Channel) = SelectedItem(Type.Movie, movie, channel)

        @JvmStatic
        fun selectEpisode(season: Array<VideoItem>, position: Int, series: VideoItem) =
                SelectedItem(Type.Episode, season[position], series.channel, season, position, series)

        @JvmStatic
        fun selectExtra(extra: VideoItem, channel: Channel) = SelectedItem(Type.Extra, extra, channel)

        @JvmStatic
        fun unselect() = SelectedItem(Type.Unselected)
    }
}
