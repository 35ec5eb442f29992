/*
 * Caches a row's image and title views once; both are nullable, so binding skips any the layout
 * lacks.
 */
package co.cytero.videoapp.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView

class ExtraViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val image: CyteroImageView? = view.findViewById(R.id.image)
    val title: TextView? = view.findViewById(R.id.title)
}
