/*
 * Event value telling whether a subscription flow ended in success.
 */
package co.cytero.core.api.billingV2

data class SubscriptionFinished(val success: Boolean)
