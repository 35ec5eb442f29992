/*
 * Wraps one PubNub client as a single-channel chat feed that publishes through Rx subjects.
 * connectIfNeed stores the channel and subscribes on the io scheduler. The listener registered at
 * construction then reports each status, and after a non-error status the stored messages are
 * loaded into oldMessagesObservable, while live messages stream to newMessagesObservable.
 * sendMessage reports success or failure on sendMessageObservable, and disconnect clears the
 * channel and drops pending work.
 */
package co.cytero.videoapp.chat

import co.cytero.core.util.DPLog
import co.cytero.videoapp.ui.chat.Message
import com.pubnub.api.PubNub
import com.pubnub.api.PubNubException
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNPublishResult
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.history.PNHistoryItemResult
import com.pubnub.api.models.consumer.history.PNHistoryResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class ChatApi(private val pubNub: PubNub) {

	private var channel: String? = null
	private var disposables: CompositeDisposable? = null

	// The stored flag is only written; reads report whether a channel is set
	private var isConnected = false
		get() = channel != null

	/**
	 * Each status event, successful or not, first updates the connection state and then may start
	 * a history load, so connectObservable emits before history is requested.
	 */
	private val apiListener: SubscribeCallback = object : PubNubSubscribeCallbackAdapter() {

		override fun status(pubnub: PubNub, pnStatus: PNStatus) {
			super.status(pubnub, pnStatus)
			setConnected(!pnStatus.isError)
			onConnectStatusChanged(pnStatus)
		}

		override fun message(pubnub: PubNub, pnMessageResult: PNMessageResult) {
			super.message(pubnub, pnMessageResult)
			onMessageAdded(pnMessageResult)
		}
	}

	val oldMessagesObservable: PublishSubject<ArrayList<Message>> = PublishSubject.create()

	val newMessagesObservable: PublishSubject<Message> = PublishSubject.create()

	val connectObservable: PublishSubject<Boolean> = PublishSubject.create()

	val sendMessageObservable: PublishSubject<Boolean> = PublishSubject.create()

	init {
		pubNub.addListener(apiListener)
	}

	/**
	 * Clearing the channel on failure makes isConnected read false, so the next connectIfNeed
	 * subscribes again.
	 */
	private fun setConnected(isConnected: Boolean) {
		this.isConnected = isConnected

		if (!isConnected) {
			channel = null
		}
		connectObservable.onNext(isConnected)
	}

	/**
	 * connect sets the channel synchronously, so a second call, even with a different channel, is
	 * ignored until a failed status or disconnect clears it.
	 */
	fun connectIfNeed(channel: String) {
		if (!isConnected) {

			// Disposing the old set drops any history load still pending from an earlier
			// connection.
			disposables?.dispose()
			disposables = CompositeDisposable()
			disposables!!.add(connect(channel).subscribe())
		}
	}

	/**
	 * Messages are stored on the server, so they appear in later history loads; with no channel,
	 * false is emitted at once.
	 */
	fun sendMessage(senderId: String, message: String) {
		if (isConnected && channel != null) {
			pubNub.publish()
				.channel(channel)
				.shouldStore(true)
				.message(ChatMessage(senderId, message))
				.async(object : PNCallback<PNPublishResult>() {

					override fun onResponse(result: PNPublishResult?, status: PNStatus) {
						sendMessageObservable.onNext(!status.isError)
					}
				})
		} else {
			sendMessageObservable.onNext(false)
		}
	}

	fun disconnect() {
		pubNub.disconnect()
		setConnected(false)

		disposables?.dispose()
		disposables = null
	}

	/**
	 * After disconnect the disposable set is null, so a late success status loads no history.
	 */
	private fun onConnectStatusChanged(status: PNStatus) {
		if (!status.isError) {
			disposables?.add(loadHistory()
				.subscribe(
					{ v: ArrayList<Message> -> oldMessagesObservable.onNext(v) }
				) { e: Throwable -> onChatHistoryLoadFailed(e) }
			)
		}
	}

	private fun loadHistory(): Single<ArrayList<Message>> {
		return channel?.let { _ ->
			Single.create { emitter: SingleEmitter<PNHistoryResult> -> requestHistory(emitter) }
				.map(Function { historyResult: PNHistoryResult ->
					val historyMessages = historyResult.messages
						?: return@Function arrayListOf<Message>()
					// Entries are sorted by ascending timetoken, oldest first, and any entry that
					// ChatMessage.map cannot read is dropped.
					val messages = historyMessages
						.sortedBy { o: PNHistoryItemResult -> o.timetoken }
						.filterNotNull()
						.mapNotNull { item -> ChatMessage.map(item.entry)?.let { Message(it, item.timetoken / TIMESTAMP_DIVIDER) } }
					ArrayList(messages)
				})
				.subscribeOn(Schedulers.io())
		} ?: Single.just(arrayListOf())

	}

	/**
	 * This is a blocking call on the io thread for up to 100 messages. On a null result or
	 * PubNubException the Single fails, and its subscriber logs the failure.
	 */
	private fun requestHistory(emitter: SingleEmitter<PNHistoryResult>) {
		try {
			val result = pubNub.history()
				.channel(channel)
				.count(100)
				.start(null)
				.includeTimetoken(true)
				.sync()

			// If the subscriber is already disposed, tryOnError drops the error instead of passing
			// it to the global Rx error handler.
			result?.let {
				emitter.onSuccess(it)
			} ?: emitter.tryOnError(IllegalStateException("No chat history result"))
		} catch (exception: PubNubException) {
			emitter.tryOnError(exception)
		}
	}

	private fun onChatHistoryLoadFailed(ex: Throwable) {
		DPLog.et(TAG, "Failed to load chat history", ex)
	}

	private fun connect(channel: String): Single<Unit> {
		this.channel = channel
		return Single.create<Unit> { pubNub.subscribe().channels(listOf(channel)).execute() }
			.subscribeOn(Schedulers.io())
	}

	private fun onMessageAdded(message: PNMessageResult) {

		ChatMessage.map(message.message)?.let { newMessagesObservable.onNext(Message(it, message.timetoken / TIMESTAMP_DIVIDER)) }
	}

	companion object {
		const val TAG = "live_chat"
		/**
		 * PubNub timetokens count units of 100 nanoseconds, so dividing by 10000 gives
		 * milliseconds: 15000000000000000 becomes 1500000000000.
		 */
		const val TIMESTAMP_DIVIDER = 10000
	}
}
