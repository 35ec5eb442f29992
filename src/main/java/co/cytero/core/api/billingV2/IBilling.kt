/*
 * Contract for starting a subscription purchase, tied to host lifecycle callbacks.
 */
package co.cytero.core.api.billingV2

import android.app.Activity

interface IBilling {
    fun purchaseSubscription(activity: Activity, sku: String, bundleId: String, paymentFrequency: String)

    fun onCreate()

    fun onDestroy()
}
