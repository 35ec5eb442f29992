/*
 * A video row holder built on VideoViewHolder that fills a group info line, an extra info line and
 * a live label, and ignores video info clicks.
 */
package co.cytero.videoapp.ui.fragment.discover

import android.view.View

import co.cytero.core.api.model.Channel
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroTextView

class BlazeVideoViewHolder(itemView: View, channel: Channel, discoveryCallbacks: InnerDiscoveryCallbacks, showVideoInfo: Boolean) : VideoViewHolder(itemView, channel, discoveryCallbacks, showVideoInfo) {

    /**
     * An empty string hides the view with GONE, so it takes no space in the row; any other text
     * shows it.
     */
    fun setGroupInfoText(text: String) {
        itemView.findViewById<CyteroTextView>(R.id.videoGroupInfo).text = text
        itemView.findViewById<CyteroTextView>(R.id.videoGroupInfo).visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setExtraInfoText(text: String) {
        itemView.findViewById<CyteroTextView>(R.id.videoExtraInfo).text = text
        itemView.findViewById<CyteroTextView>(R.id.videoExtraInfo).visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Hidden with GONE rather than INVISIBLE, so the label gives up its space.
     */
    fun setLiveVisibility(isVisible: Boolean) {
        itemView.findViewById<CyteroTextView>(R.id.label).visibility = if (isVisible) View.VISIBLE else View.GONE
    }


    /**
     * Left empty, so calling onVideoInfoClick on this holder has no effect.
     */
    override fun onVideoInfoClick() {
        //do nothing
    }
}
