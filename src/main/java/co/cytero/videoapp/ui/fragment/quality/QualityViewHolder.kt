/*
 * Renders one quality row. It shows a check mark when the value matches the stored default
 * quality, the capitalised auto label for 0 and the n_p formatted text otherwise. A click reports
 * the value to the listener.
 */
package co.cytero.videoapp.ui.fragment.quality

import android.support.v7.widget.RecyclerView
import android.view.View

import co.cytero.common.utils.Prefs
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import co.cytero.videoapp.ui.view.CyteroTextView

class QualityViewHolder(
    private val qualityListener: QualityListener,
    view: View
) : RecyclerView.ViewHolder(view) {


    fun bind(quality: Int) {
        // With no stored preference the default is 0, so the auto row is the one checked.
        val defaultQuality = Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0)
        val selected = defaultQuality?.let {
            quality == defaultQuality
        } ?: false
        itemView.findViewById<CyteroImageView>(R.id.checkedQuality).visibility = if (selected) View.VISIBLE else View.INVISIBLE

        if (quality == 0) {
            itemView.findViewById<CyteroTextView>(R.id.qualityText).text = itemView.context.getString(R.string.auto)
            itemView.findViewById<CyteroTextView>(R.id.qualityText).isAllCaps = true
        } else {
            itemView.findViewById<CyteroTextView>(R.id.qualityText).text = itemView.context.getString(R.string.n_p, quality)
            itemView.findViewById<CyteroTextView>(R.id.qualityText).isAllCaps = false
        }
        // The listener is replaced on every bind, so a recycled row reports its current value
        // rather than an old one.
        itemView.setOnClickListener {
            qualityListener.onClick(quality)
        }
    }
}
