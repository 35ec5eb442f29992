/*
 * Serializable row model of channel ids, plan type and price strings; the secondary constructor
 * copies an item with a new purchase flag.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import java.io.Serializable

data class Item(val channels: List<String>, val planType: String,
                val price: String?, val annualPrice: String?,
                val isPurchase: Boolean = false): Serializable {

    constructor(item: Item, isPurchase: Boolean) : this(item.channels, item.planType,
            item.price, item.annualPrice, isPurchase)

}
