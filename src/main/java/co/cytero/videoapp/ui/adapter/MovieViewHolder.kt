/*
 * Adds to AbstractVideoViewHolder a non-null thumbnail view, looked up once per row from
 * R.id.thumbnail.
 */
package co.cytero.videoapp.ui.adapter

import android.view.View

import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.listadapter.AbstractVideoViewHolder
import co.cytero.videoapp.ui.view.CyteroImageView

class MovieViewHolder(itemView: View) : AbstractVideoViewHolder(itemView) {
    var thumb: CyteroImageView = itemView.findViewById(R.id.thumbnail)

}
