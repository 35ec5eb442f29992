/*
 * Builds discovery list item views and their holders from the appearance that
 * AppearanceConfig.get() reads from AppSettings when this object is first used. The view factories
 * inflate a layout and size it from that config. createVideoHolder applies the same CYTERO test as
 * createVideoView, so a blaze layout always gets a BlazeVideoViewHolder. bindBlazeViewHolder then
 * fills that holder's header, group title and live badge.
 */
package co.cytero.videoapp.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.listadapter.BaseVideoViewHolder
import co.cytero.videoapp.ui.fragment.discover.BlazeVideoViewHolder
import co.cytero.videoapp.ui.fragment.discover.InnerDiscoveryCallbacks
import co.cytero.videoapp.ui.fragment.discover.VideoViewHolder
import co.cytero.videoapp.util.FormatUtil
import java.util.Locale
import kotlin.jvm.JvmStatic

object AppearanceFactory {
    /**
     * Kept for the object's lifetime, so a later change to the appearance setting is not seen by
     * these calls.
     */
    private val config = AppearanceConfig.get()

    @JvmStatic
    fun createMovieView(channel: Channel, parent: ViewGroup): View {
        // Passing the parent with attachToRoot false gives the view layout params from that
        // parent, which are resized below.
        val movieView = LayoutInflater.from(parent.context).inflate(R.layout.item_movie, parent, false)
        movieView.layoutParams.width = config.moviesWidthPx
        // For example, a movies channel under CYTERO gets 180 dp converted to px, while
        // non-positive config values pass through unconverted.
        movieView.layoutParams.height = config.getChannelHeightPx(channel)
        return movieView
    }

    @JvmStatic
    fun createVideoView(channel: Channel, parent: ViewGroup): View {
        // Only CYTERO gets the cytero layout; every other config gets the blaze one.
        val layout = if (config == AppearanceConfig.CYTERO)
            R.layout.item_video_thumb_cytero
        else
            R.layout.item_video_thumb_blaze
        val videoView = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        videoView.layoutParams.width = config.videoWidthPx
        videoView.layoutParams.height = config.getChannelHeightPx(channel)
        return videoView
    }

    @JvmStatic
    fun createVideoHolder(
            itemView: View,
            channel: Channel,
            discoveryCallbacks: InnerDiscoveryCallbacks,
            showVideoInfo: Boolean
    ): VideoViewHolder {
        return if (config == AppearanceConfig.CYTERO)
            VideoViewHolder(itemView, channel, discoveryCallbacks, showVideoInfo)
        else
            BlazeVideoViewHolder(itemView, channel, discoveryCallbacks, showVideoInfo)
    }

    @JvmStatic
    fun bindBlazeViewHolder(baseHolder: BaseVideoViewHolder, item: VideoItem) {
        (baseHolder as? BlazeVideoViewHolder)?.let { holder ->
            val context = baseHolder.itemView.context
            val videoType = item.videoType

            // top status lbl: title + date or time
            var header: String = when (videoType) {
                "liveEvent" -> FormatUtil.formatExtraInfoForLiveEvent(item)
                else -> FormatUtil.formatExtraInfo(item)
            }
            // For live events, the ended label (upper-cased) is checked before the now label, and
            // the result is prefixed by the live title and a space.
            if ("liveEvent" == videoType) {
                if (item.isEventEnded) {
                    header = context.getString(R.string.ended).toUpperCase(Locale.getDefault())
                } else if (item.liveStarted) {
                    header = context.getString(R.string.now)
                }
                header = context.getString(R.string.live_title) + " " + header
            }
            holder.setExtraInfoText(header)

            // group title
            val groupTitle: String = when {
                "episode" == videoType -> item.seriesData?.title ?: ""
                "liveEvent" == videoType -> {
                    var title = when {
                        item.is24by7LiveEvent -> {
                            context.getString(R.string.twenty_four_on_seven) + " "
                        }
                        else -> ""
                    }
                    title + context.getString(R.string.live_event)
                }
                else -> ""
            }
            holder.setGroupInfoText(groupTitle)

            // The badge shows only for started live events.
            holder.setLiveVisibility(videoType == "liveEvent" && item.liveStarted)
        }


    }
}
