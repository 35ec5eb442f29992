/*
 * Hosts a live chat for one channel. The channel comes from the arguments Bundle built by
 * newInstance, and a ChatViewModel obtained in onActivityCreated does the connecting and sending.
 * Each onStart makes a fresh CompositeDisposable, registers the network receiver and subscribes to
 * two streams: the old-messages stream replaces the whole adapter list, and the new-messages
 * stream appends one item. onStop undoes all of it. A global layout listener on the window's decor
 * view moves and fades the editor, and if needed the parent fragment's view, while the keyboard is
 * open. The fragment also acts as the view model's Callback for clearing the editor, hiding the
 * keyboard and opening the sign-in and name-edit screens.
 */
package co.cytero.videoapp.ui.chat

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager

import co.cytero.core.util.DPLog
import co.cytero.core.util.NavigationBarHelper
import co.cytero.core.util.WindowUtil
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.services.NetworkChangeReceiver
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsActivity
import co.cytero.videoapp.ui.viewmodel.chat.Callback
import co.cytero.videoapp.ui.viewmodel.chat.ChatViewModel
import co.cytero.videoapp.ui.viewmodel.chat.ChatViewModelFactory
import co.cytero.videoapp.util.ActivityUtil
import co.cytero.videoapp.util.isKeyboardVisible

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_chat.*

class ChatFragment : BaseFragment(), Callback {

  private lateinit var channel: String

  // Runs on every layout pass of the decor view, so opening or closing the keyboard switches
  // between the raised and default editor states.
  private val screenObserver = ViewTreeObserver.OnGlobalLayoutListener {
    root?.let {
      if (it.isKeyboardVisible()) {
        setActiveViewState(it)
      } else {
        setDefaultViewState()
      }
    }
  }

  private var disposables: CompositeDisposable? = null

  private var viewModel: ChatViewModel? = null

  private var adapter = ChatMessagesAdapter()

  private val networkChangeReceiver = NetworkChangeReceiver.create()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    CyteroApplication.getInstance().appComponent.inject(this)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.fragment_chat, container, false).also {
        // Registered on the activity's decor view rather than the inflated view, because the
        // keyboard changes the window's visible frame; onDestroyView removes it.
        root?.viewTreeObserver?.addOnGlobalLayoutListener(screenObserver)
      }

  private fun setActiveViewState(rootView: View) {
    val navBarHeight = NavigationBarHelper.getNavigationBarSize(rootView.context).y
    // margin is negative while the keyboard is open: with a root height of 1920, a usable height
    // of 1100 and a 120 navigation bar it is -700.
    val margin = rootView.computeUsableHeight() - rootView.height + navBarHeight
    view?.let {
      // When the keyboard covers more than the space above the editor, shift the parent view as well
      if (-margin > it.height - editorContainer.height) {
        // With a fragment view of 1000 and an editor of 100, a margin of -1000 exceeds the 900
        // above the editor, so the parent moves up 100 and the editor moves up the full 900.
        parentFragment?.view?.translationY = (margin + it.height - editorContainer.height).toFloat()
        editorContainer.translationY = -(it.height - editorContainer.height).toFloat()
      } else {
        // Otherwise only the editor moves, up by the keyboard's overlap, for example -700.
        editorContainer.translationY = margin.toFloat()
      }
    }
    editorContainer?.alpha = SELECTED_CHAT_ALPHA
  }

  // Undoes every translation and the alpha set by setActiveViewState.
  private fun setDefaultViewState() {
    editorContainer?.translationY = 0f
    editorContainer?.alpha = 1F
    parentFragment?.view?.translationY = 0F
  }

  private fun View.computeUsableHeight(): Int {
    val r = Rect()
    getWindowVisibleDisplayFrame(r)
    // Height of the part of the window not covered by system windows such as the soft keyboard.
    return r.bottom - r.top
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // stackFromEnd keeps short histories aligned to the bottom, next to the editor.
    chatRecycler.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
    chatRecycler.adapter = adapter
    messageEditor.requestFocus()

    // Only an Enter key event sends; calls triggered by an IME action arrive with a null event and
    // fall through to default handling.
    messageEditor.setOnEditorActionListener { _, _, event ->
      if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
        // Null text becomes an empty string, so the view model always receives trimmed, non-null
        // input.
        viewModel?.onSendMessage(messageEditor.text?.toString()?.trim() ?: "")
        true
      } else {
        false
      }
    }
    messageEditor.setOnTouchListener { _, event ->
      when (event.action) {
        // Returning the view model's answer lets it consume the tap; with no view model yet the
        // touch passes through.
        MotionEvent.ACTION_UP -> viewModel?.onEditorClick() ?: false
        else                  -> false
      }
    }
    // Touches outside the editor hide the keyboard; see touchListener.
    view.setOnTouchListener(touchListener)
    chatRecycler.setOnTouchListener(touchListener)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Fails fast when the fragment was not created through newInstance; channel must be set before
    // onStart, which connects with it.
    channel = arguments?.getString(CHANNEL_KEY, null) ?: throw NullPointerException("channel is empty")
    context?.let {
      viewModel = ViewModelProviders.of(this, ChatViewModelFactory(it)).get(ChatViewModel::class.java)
    }
    // Reconnects to the same channel when connectivity returns and drops the connection when it is
    // lost; the receiver is registered only between onStart and onStop.
    networkChangeReceiver.listener = { isConnected ->
      if (isConnected) {
        viewModel?.connect(channel, this)
      } else {
        viewModel?.disconnect()
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The request code that openAuthorizationScreen uses.
    if (requestCode == MainActivity.REQUEST_AUTH && resultCode == Activity.RESULT_OK) {
      // Retries the connection once sign-in has succeeded.
      viewModel?.reconnect(channel)
    }
  }
  
  override fun onDestroyView() {
    root?.viewTreeObserver?.removeOnGlobalLayoutListener(screenObserver)
    // Resets translations so the parent fragment's view does not stay shifted after this view is
    // gone.
    setDefaultViewState()
    viewModel?.onDestroyView()
    super.onDestroyView()
  }

  private fun isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

  private val root
    get() = activity?.window?.decorView

  override fun clearChat() {
    messageEditor.setText("")
  }

  override fun onStart() {
    super.onStart()
    activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
    activity?.window?.let { if (!isLandscape()) WindowUtil.showSystemUi(it) }
    // Disposing first clears any subscriptions left from an earlier start; onStop also disposes,
    // then nulls the field.
    disposables?.dispose()
    disposables = CompositeDisposable()
    context?.let { NetworkChangeReceiver.register(it, networkChangeReceiver) }
    connectChatApi()
  }

  override fun onStop() {
    super.onStop()
    // Restores resize mode and hides the system UI, the reverse of what onStart set.
    activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    activity?.window?.let { WindowUtil.hideSystemUiForce(it) }
    context?.let { NetworkChangeReceiver.unregister(it, networkChangeReceiver) }
    viewModel?.disconnect()
    disposables?.dispose()
    disposables = null

    hideKeyboard()
  }

  private fun connectChatApi() {
    viewModel?.connect(channel, this)
    // Both subscriptions go into the current disposables so onStop can cancel them; results are
    // observed on the main thread because they change the adapter.
    viewModel?.oldMessagesObservable?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
        { updateWhole(it) },
        { onException(it) })?.let { disposables?.add(it) }
    viewModel?.newMessagesObservable?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
        { add(it) },
        { onException(it) })?.let { disposables?.add(it) }
  }

  private fun scrollToLastMessage() {
    if (adapter.items.size > 0) chatRecycler.scrollToPosition(adapter.itemCount - 1)
  }

  override fun hideKeyboard() {
    messageEditor.clearFocus()
    ActivityUtil.hideSoftKeyboard(activity, messageEditor)
  }

  private fun updateWhole(items: ArrayList<Message>) {
    // Skips empty lists and lists equal to the current one, so a repeated history neither resets
    // the view nor scrolls.
    if (adapter.items != items && !items.isEmpty()) {
      adapter.items = items
      adapter.notifyDataSetChanged()
      scrollToLastMessage()
    }
  }

  private fun add(item: Message) {
    // Appends to the adapter's list in place, so only the new row is inserted and animated.
    adapter.items.add(item)
    adapter.notifyItemInserted(adapter.itemCount - 1)
    chatRecycler.smoothScrollToPosition(adapter.itemCount - 1)
  }

  private fun onException(throwable: Throwable) {
    DPLog.e(throwable)
  }

  override fun openAuthorizationScreen() {
    val intent = Intent(context, EmailAuthActivity::class.java).apply { putExtra(EmailAuthActivity.EXTRA_IGNORE_PROFILE_INFO, true)
      putExtra(EmailAuthActivity.EXTRA_FROM, EmailAuthActivity.FROM_LIVE_CHAT)
    }
    activity?.startActivityForResult(intent, MainActivity.REQUEST_AUTH)
  }

  override fun openEditNameScreen() {
    startActivity(Intent(context, EditDetailsActivity::class.java))
    activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out)
  }

  private val touchListener = View.OnTouchListener { _, event ->
    val hasFocus = messageEditor.hasFocus()
    // Only the end of a touch hides the keyboard.
    if (event?.action == MotionEvent.ACTION_UP && hasFocus) {
      hideKeyboard()
    }
    // Returning hasFocus consumes the touch while the editor is focused, so the first tap outside
    // only dismisses the keyboard.
    hasFocus
  }

  // Moves the list down by topMargin pixels; a relayout is requested only when the value actually
  // changes.
  fun setContentHeight(topMargin: Int) {
    (chatRecycler?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { layoutParams ->
      if (layoutParams.topMargin != topMargin) {
        layoutParams.topMargin = topMargin
        chatRecycler?.requestLayout()
      }
    }
  }

  companion object {

    private const val CHANNEL_KEY = "channel_key"

    /**
     * Editor alpha while the keyboard is open.
     */
    private const val SELECTED_CHAT_ALPHA = .95f

    @JvmStatic
    fun newInstance(channel: String): ChatFragment {
      return ChatFragment().apply {
        arguments = Bundle().apply {
          putString(CHANNEL_KEY, channel)
        }
      }
    }
  }
}
