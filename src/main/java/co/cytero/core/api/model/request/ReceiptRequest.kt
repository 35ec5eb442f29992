/*
 * Builds a receipt request body. The one-argument constructor parses the purchase's developer
 * payload as JSON and passes it on. The two-argument constructor then reads bundleId and planType
 * from that payload, leaves gateway null, and wraps the receipt and signature in GatewayData.
 */
package co.cytero.core.api.model.request

import co.cytero.core.api.model.util.string
import com.android.billingclient.api.Purchase
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class ReceiptRequest(val bundleId: String, val planType: String, val gateway: String? = null,
                     val gatewayData: GatewayData) {

    constructor(payload: JsonObject, purchase: Purchase) : this(payload.string("bundleId"),
            payload.string("planType"), gatewayData = GatewayData(purchase))

    /**
     * Gson's asJsonObject throws if the payload is not a JSON object.
     */
    constructor(purchase: Purchase) : this(JsonParser().parse(purchase.developerPayload).asJsonObject, purchase)

    /**
     * Equal when bundleId, plan type, gateway and receipt all match, like hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return (other is ReceiptRequest) && (other.bundleId == this.bundleId) && (other.planType == this.planType) &&
                (other.gateway == this.gateway) && (other.gatewayData == this.gatewayData)
    }

    /**
     * Gateway is left out of the printed text.
     */
    override fun toString(): String {
        return "ReceiptRequest [bundleId=$bundleId, planType=$planType, gatewayData=$gatewayData]"
    }

    override fun hashCode(): Int {
        var result = bundleId.hashCode()
        result = 31 * result + planType.hashCode()
        // A null gateway adds 0.
        result = 31 * result + (gateway?.hashCode() ?: 0)
        result = 31 * result + gatewayData.hashCode()
        return result
    }
}
