/*
 * Pairs a purchase's receipt, parsed from its original JSON into an object, with the purchase's
 * signature.
 */
package co.cytero.core.api.model.request

import com.android.billingclient.api.Purchase
import com.google.gson.JsonObject
import com.google.gson.JsonParser

data class GatewayData(val receipt: JsonObject, val signature: String) {
    constructor(purchase: Purchase) : this(JsonParser().parse(purchase.originalJson).asJsonObject, purchase.signature)

    /**
     * The printed text leaves the signature out.
     */
    override fun toString(): String {
        return "GatewayData [receipt=$receipt]"
    }
}
