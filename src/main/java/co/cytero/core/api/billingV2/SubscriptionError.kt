/*
 * Value holding a subscription failure's numeric code and its message.
 */
package co.cytero.core.api.billingV2

data class SubscriptionError(val code: Int,
                             val message: String){
}
