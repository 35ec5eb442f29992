/*
 * Builds a ChatMessage from a chat JSON element, returning null instead of throwing on bad input.
 */
package co.cytero.videoapp.chat

import co.cytero.core.util.DPLog

import com.google.gson.JsonElement

data class ChatMessage(
        val username: String,
        val value: String,
        val type: String = "message") {

    companion object {
        // Returns null when the item lacks any of the expected fields
        fun map(item: JsonElement): ChatMessage? {
            try {
                // A non-object item or a missing field throws here, so map never falls back to the
                // type default.
                with(item.asJsonObject) {
                    return ChatMessage(
                            get("username").asString,
                            get("value").asString,
                            get("type").asString)
                }
            } catch (e: Exception) {
                DPLog.et("live_chat", "parse exception")
            }

            return null
        }
    }
}
