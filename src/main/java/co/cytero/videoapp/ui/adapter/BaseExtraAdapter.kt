/*
 * Shows a fixed array of VideoItems in a RecyclerView, one item_movie_extra row per element, each
 * with its thumbnail and title.
 */
package co.cytero.videoapp.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R

open class BaseExtraAdapter
(val context: Context,
 val videos: Array<VideoItem>)
    : RecyclerView.Adapter<ExtraViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtraViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_movie_extra,
                parent, false)
        return ExtraViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
        val video = videos[position]
        // Both holder views are nullable because findViewById returns null when the layout has no
        // such id, so a missing view is simply skipped.
        if (holder.image != null) {
            holder.image.showImage(video.thumb)
        }
        if (holder.title != null) {
            holder.title.text = video.title
        }
    }

    override fun getItemCount(): Int {
        return videos.size
    }
}
