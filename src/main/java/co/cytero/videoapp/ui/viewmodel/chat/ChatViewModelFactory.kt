/*
 * Builds ChatViewModel instances for ViewModelProvider, reading the welcome message string from
 * the stored context on each create call.
 */
package co.cytero.videoapp.ui.viewmodel.chat

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.content.Context

import co.cytero.videoapp.R

class ChatViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val welcomeMessage = context.getString(R.string.welcome_message)
        // Whatever modelClass is requested, a ChatViewModel is returned; the unchecked cast holds
        // only when that class is ChatViewModel or a supertype.
        return ChatViewModel(welcomeMessage) as T
    }
}
