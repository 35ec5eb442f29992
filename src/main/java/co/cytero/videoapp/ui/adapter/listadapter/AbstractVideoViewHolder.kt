/*
 * Shared base holder type for AbstractVideosAdapter; it adds nothing to ViewHolder.
 */
package co.cytero.videoapp.ui.adapter.listadapter

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class AbstractVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
