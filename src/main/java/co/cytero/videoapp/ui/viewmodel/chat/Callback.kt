/*
 * Four screen requests: open the authorization screen or name editing, hide the keyboard, clear
 * the chat.
 */
package co.cytero.videoapp.ui.viewmodel.chat

/**
 * What ChatViewModel asks of its screen.
 */
interface Callback {
    fun openAuthorizationScreen()
    fun openEditNameScreen()
    fun hideKeyboard()
    fun clearChat()
}
