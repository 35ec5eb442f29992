/*
 * Shows chat messages in a RecyclerView, one item_chat_message row each, bound by ChatHolder.
 */
package co.cytero.videoapp.ui.chat

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import co.cytero.videoapp.R

class ChatMessagesAdapter : RecyclerView.Adapter<ChatHolder>() {

  /**
   * Changing or replacing this list does not notify the adapter; callers must.
   */
  var items = ArrayList<Message>()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
      ChatHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message, parent, false))

  override fun onBindViewHolder(holder: ChatHolder, position: Int) = holder.bind(items[position])

  override fun getItemCount() = items.size
}
