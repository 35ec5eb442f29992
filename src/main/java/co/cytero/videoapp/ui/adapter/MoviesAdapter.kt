/*
 * Lists a channel's movies as poster thumbnails in rows built by AppearanceFactory. Tapping a
 * poster reports the channel and that movie to the optional ChannelSelectedListener.
 */
package co.cytero.videoapp.ui.adapter

import android.view.View
import android.view.ViewGroup

import co.cytero.core.api.model.Channel
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ui.adapter.listadapter.AbstractVideosAdapter
import co.cytero.videoapp.ui.event.ChannelSelectedListener
import co.cytero.videoapp.ui.settings.AppearanceFactory

class MoviesAdapter(channel: Channel,
                    val callbacks: ChannelSelectedListener?)
    : AbstractVideosAdapter<MovieViewHolder>(channel) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
        val view: View = AppearanceFactory.createMovieView(channel, parent)
        return MovieViewHolder(view)
    }

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        holder.thumb.showImage(getItem(position).moviePoster)
        // The click listener is set again on every bind, replacing the one left from the row's
        // previous item.
        holder.thumb.setOnClickListener {
            DPLog.i("Clicked on Movie")
            // With no listener, a tap is only logged.
            callbacks?.onMovieSelected(channel, getItem(position))
        }
    }
}
