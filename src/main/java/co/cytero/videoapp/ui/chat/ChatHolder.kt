/*
 * Shows one chat Message as a list row, formatting its time with the device's 12- or 24-hour
 * setting and showing its username and text.
 */
package co.cytero.videoapp.ui.chat

import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.View

import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroTextView

class ChatHolder(view: View) : RecyclerView.ViewHolder(view) {

  /**
   * Views are looked up once per holder and reused on each bind.
   */
  private val date = view.findViewById<CyteroTextView>(R.id.chatDate)
  private val name = view.findViewById<CyteroTextView>(R.id.chatName)
  private val messageText = view.findViewById<CyteroTextView>(R.id.chatMessage)

  fun bind(message: Message) {
    date.text = DateFormat.getTimeFormat(itemView.context).format(message.time)
    name.text = message.item.username
    name.requestLayout()
    messageText.text = message.item.value
  }

}
