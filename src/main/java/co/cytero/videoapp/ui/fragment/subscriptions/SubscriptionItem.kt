/*
 * A serializable pair of a subscription and whether it was purchased.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import co.cytero.core.api.model.Subscription

import java.io.Serializable

data class SubscriptionItem(val subscription: Subscription, val isPurchased: Boolean) : Serializable
