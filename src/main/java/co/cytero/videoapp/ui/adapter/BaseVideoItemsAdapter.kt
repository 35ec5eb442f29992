package co.cytero.videoapp.ui.adapter

import android.support.v7.widget.RecyclerView

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

abstract class BaseVideoItemsAdapter<T : RecyclerView.ViewHolder>(
        protected val channel: Channel?,
        protected val items: ArrayList<VideoItem>) : RecyclerView.Adapter<T>() {
    override fun getItemCount(): Int {
        return items.size
    }

    fun getItem(index: Int): VideoItem {
        return items[index]
    }


    /**
     * Null input returns null and leaves the list alone; an empty array returns the list without
     * any notify. Otherwise items are appended and reported as inserted at the old size.
     */
    open fun addItems(newItems: Array<VideoItem>?): ArrayList<VideoItem>? {
        if (newItems == null) {
            return null
        }
        if (newItems.isNotEmpty()) {
            val prevSize = items.size
            items.addAll(newItems)
            notifyItemRangeInserted(prevSize, newItems.size)
        }
        return items
    }

}
