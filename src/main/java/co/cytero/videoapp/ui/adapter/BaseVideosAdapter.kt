/*
 * Binds each row of a BaseVideoItemsAdapter of VideoItems by passing the position, title and
 * preview to the holder, which subclasses create.
 */
package co.cytero.videoapp.ui.adapter

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

/**
 * Grid of videos: each row gets its index, title and preview; subclasses make the rows.
 */
abstract class BaseVideosAdapter(channel: Channel?, items: ArrayList<VideoItem>)
    : BaseVideoItemsAdapter<BaseVideoViewHolder>(channel, items) {

    override fun onBindViewHolder(holder: BaseVideoViewHolder, position: Int) {
        val video = getItem(position)
        // The index is the adapter position at bind time.
        holder.setIndex(position)
        holder.setTitleText(video.title)
        holder.loadPreview(video, "video [$position] preview")
    }
}
