/*
 * Field-less marker object signalling that a subscription purchase has begun.
 */
package co.cytero.core.api.billingV2

class SubscriptionStarted
