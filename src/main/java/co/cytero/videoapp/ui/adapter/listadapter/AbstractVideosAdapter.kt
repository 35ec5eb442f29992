/*
 * ListAdapter over one channel's videos. Its diff callback treats equal uids as the same row and
 * uses equals to decide whether that row changed.
 */
package co.cytero.videoapp.ui.adapter.listadapter

import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

/**
 * List adapter of a channel's videos; submitted lists are compared by video uid.
 */
abstract class AbstractVideosAdapter<VH : AbstractVideoViewHolder>(val channel: Channel)
    : ListAdapter<VideoItem, VH>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<VideoItem>() {
            override fun areItemsTheSame(oldItem: VideoItem, newItem: VideoItem) = oldItem.uid == newItem.uid

            // This relies on VideoItem.equals, so a change that equals does not compare will not
            // rebind the row.
            override fun areContentsTheSame(oldItem: VideoItem, newItem: VideoItem) = oldItem == newItem
        }
    }
}
