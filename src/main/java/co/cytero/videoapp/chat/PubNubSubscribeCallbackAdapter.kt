/*
 * Implements PubNub's SubscribeCallback with empty handlers for status, message, presence, signal,
 * message-action, user, space and membership events, so a subclass overrides only the events it
 * needs and the rest are ignored.
 */
package co.cytero.videoapp.chat

import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.pubnub.api.models.consumer.pubsub.PNSignalResult
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult

/**
 * Declared open so subclasses can extend it; because no method is abstract, a plain instance is
 * also a listener that ignores every event.
 */
open class PubNubSubscribeCallbackAdapter: SubscribeCallback() {

    override fun status(pubnub: PubNub, pnStatus: PNStatus) {}

    override fun message(pubnub: PubNub, pnMessageResult: PNMessageResult) {}

    override fun presence(pubnub: PubNub, pnPresenceEventResult: PNPresenceEventResult) {}

    override fun signal(pubnub: PubNub, pnSignalResult: PNSignalResult) {}

    override fun messageAction(pubnub: PubNub, pnMessageActionResult: PNMessageActionResult) {}

    override fun user(pubnub: PubNub, pnUserResult: PNUserResult) {}

    override fun space(pubnub: PubNub, pnSpaceResult: PNSpaceResult) {}

    override fun membership(pubnub: PubNub, pnMembershipResult: PNMembershipResult) {}

}
