/*
 * Holds one chat connection for a screen, delegating to a ChatApi built from the application's
 * remote settings and the session, and exposing that api's message, connection and send subjects.
 * The UI hands in a Callback through connect. The view model uses it to route the user to
 * authorization or name editing, to hide the keyboard and to call clearChat. disconnect and
 * onDestroyView drop the callback, while reconnect keeps it. When the first history list is empty,
 * a welcome message is pushed as a new message.
 */
package co.cytero.videoapp.ui.viewmodel.chat

import android.arch.lifecycle.ViewModel
import android.os.Handler
import android.text.TextUtils

import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.chat.ChatApi
import co.cytero.videoapp.chat.ChatApiFactory
import co.cytero.videoapp.chat.ChatMessage
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.chat.Message

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList

class ChatViewModel(private val welcomeMessage: String): ViewModel() {

    private val session = Session.getInstance()
    private var chatApi: ChatApi? = null
    private var callback: Callback? = null
    private val userName = "android user"
    private val handler = Handler()
    private var isFirstEntering: Boolean = true

    /**
     * Uses the first name from the session's user info, falling back to the fixed userName when
     * there is no user info or no first name.
     */
    private val userDisplayName: String
        get() {
            var displayName = userName
            session.userInfo?.let {
                it.firstName?.let {
                    displayName = it
                }
            }
            return displayName
        }

    /**
     * Each read wraps the current api's stream in a new doOnNext; isFirstEntering limits the
     * welcome message to one per view model, even across reconnects or repeated subscriptions.
     */
    val oldMessagesObservable: Observable<ArrayList<Message>>?
        get() = chatApi?.oldMessagesObservable?.doOnNext { messages ->
            if (messages.isEmpty() && isFirstEntering) {
                isFirstEntering = false
                val currentTimestamp = System.currentTimeMillis()
                // The welcome message gets an empty first ChatMessage argument and the current
                // time, and is emitted locally on the new-messages subject rather than sent with
                // sendMessage.
                val message = Message(ChatMessage("", welcomeMessage), currentTimestamp)
                newMessagesObservable?.onNext(message)
            }
        }


    val newMessagesObservable: PublishSubject<Message>?
        get() = chatApi?.newMessagesObservable

    val connectObservable: PublishSubject<Boolean>?
        get() = chatApi?.connectObservable

    val sendMessageObservable: PublishSubject<Boolean>?
        get() = chatApi?.sendMessageObservable

    init {
        chatApi = createChatApi()
    }

    fun connect(channel: String, callback: Callback?) {
        chatApi?.connectIfNeed(channel)
        this.callback = callback
    }

    /**
     * A fresh ChatApi replaces the old one, so the subject getters return what the new instance
     * exposes afterwards; the callback is kept.
     */
    fun reconnect(channel: String) {
        chatApi?.disconnect()
        chatApi = createChatApi()
        chatApi?.connectIfNeed(channel)
    }

    fun disconnect() {
        chatApi?.disconnect()
        callback = null
    }

    /**
     * The fragment's view is gone: the callback that reaches it is dropped, the connection kept.
     */
    fun onDestroyView() {
        callback = null
    }

    /**
     * Returns true when the tap was redirected to authorization or name editing, and false when
     * the user may type.
     */
    fun onEditorClick(): Boolean {
        return if (!session.isLoggedIn) {
            callback?.openAuthorizationScreen()
            true
        } else if (isNameEmpty(session)) {
            callback?.openEditNameScreen()
            true
        } else {
            false
        }
    }

    fun onSendMessage(message: String) {
        if (message.isNotEmpty()) {
            callback?.hideKeyboard()
            callback?.clearChat()
            // Handler() binds to the Looper of the thread that built the view model, so the send
            // runs on that thread on a later pass of its loop.
            handler.post {
                chatApi?.sendMessage(userDisplayName, message)
            }
        }
    }

    private fun isNameEmpty(session: Session): Boolean {
        return TextUtils.isEmpty(session.userInfo?.displayName)
    }

    private fun createChatApi(): ChatApi? {
        val app = CyteroApplication.getInstance()
        val remoteSettings = app.remoteSettings
        val session = Session.getInstance()
        return ChatApiFactory.create(remoteSettings, session)
    }

}
