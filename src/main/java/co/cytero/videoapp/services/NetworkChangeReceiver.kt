/*
 * Tracks network connectivity from system broadcasts and reports changes to one optional callback.
 * A receiver is made by create, hooked up by register and released by unregister. On each
 * broadcast it checks whether any network is connected and calls listener only when that result
 * differs from the stored isConnected.
 */
package co.cytero.videoapp.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkChangeReceiver : BroadcastReceiver() {

    /**
     * Stays null until the first broadcast, so the first onReceive always notifies the listener.
     */
    var isConnected: Boolean? = null
        private set

    var listener: ((connected: Boolean) -> Unit)? = null

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        var activeNetwork: NetworkInfo? = null
        connectivityManager?.allNetworkInfo?.let { networkInfoArray ->
            // Check if any of the networks (Wi-Fi, mobile, LTE, etc) is connected.
            activeNetwork = networkInfoArray.firstOrNull { it.isConnected }
        }
        // False when the connectivity service or the network list is missing.
        val isConnected = activeNetwork?.isConnected == true

        if (this.isConnected != isConnected) {
            this.isConnected = isConnected
            this.listener?.invoke(isConnected)
        }
    }

    companion object {
        fun create(): NetworkChangeReceiver {
            return NetworkChangeReceiver()

        }

        /**
         * Returns the same receiver so that create and register can be chained. Each register
         * needs a later unregister on the same context.
         */
        fun register(context: Context, receiver: NetworkChangeReceiver): NetworkChangeReceiver {
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(receiver, intentFilter)
            return receiver
        }

        fun unregister(context: Context, receiver: NetworkChangeReceiver) {
            context.unregisterReceiver(receiver)
        }
    }
}
