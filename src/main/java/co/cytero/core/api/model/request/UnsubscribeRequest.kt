/*
 * Wraps a single purchase id, which toString prints.
 */
package co.cytero.core.api.model.request

data class UnsubscribeRequest(val purchaseId: String) {
    override fun toString(): String {
        return "UnsubscribeRequest(purchaseId=$purchaseId)"
    }
}
