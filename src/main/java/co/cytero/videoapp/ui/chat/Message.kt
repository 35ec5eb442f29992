package co.cytero.videoapp.ui.chat

import co.cytero.videoapp.chat.ChatMessage

/**
 * A chat message with its time in epoch milliseconds.
 */
data class Message(val item: ChatMessage, val time: Long)
