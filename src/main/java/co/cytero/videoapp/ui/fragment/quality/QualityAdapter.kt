/*
 * Binds a fixed list of quality values to rows inflated from item_quality. Every QualityViewHolder
 * gets the same listener, so a tap on any row goes back to whoever built the adapter.
 */
package co.cytero.videoapp.ui.fragment.quality

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import co.cytero.videoapp.R

class QualityAdapter(
    private val qualityListener: QualityListener,
    private val items: List<Int>
) : RecyclerView.Adapter<QualityViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityViewHolder {
        return QualityViewHolder(
            qualityListener,
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_quality, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: QualityViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
