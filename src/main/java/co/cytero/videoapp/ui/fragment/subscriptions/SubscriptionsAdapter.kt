/*
 * Shows a list of SubscriptionItem rows in a RecyclerView, inflating item_subscription for each
 * and binding title, description and trial through SubscriptionViewHolder. The Listener fills the
 * price, duration and bundle content, using an Item built from the subscription. Taps on
 * unpurchased rows reach the listener as purchase requests. Assigning a new list redraws the whole
 * list.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import co.cytero.core.api.model.Subscription
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.util.ViewUtil

/**
 * Adapter for subscription list
 */
class SubscriptionsAdapter(
        subscriptions: List<SubscriptionItem>,
        private val listener: Listener
) : RecyclerView.Adapter<SubscriptionViewHolder>() {

    /**
     * List of subscriptions
     */
    var subscriptions: List<SubscriptionItem> = subscriptions
        set(value) {
            field = value
            // Every assignment rebinds all rows, with no per-item change tracking.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_subscription, parent, false)
        return SubscriptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {
        val item = subscriptions[holder.adapterPosition]

        val isPurchased = item.isPurchased
        val sub = item.subscription

        ViewUtil.showHtmlText(holder.title, sub.title)
        holder.bindDescription(sub.description)
        holder.bindTrial(sub, isPurchased)

        // Null channels become an empty list, so the listener never gets a null channel list.
        val channels = (sub.channels?.toList() ?: emptyList())
        val content = Item(
                channels = channels,
                planType = sub.planType,
                price = sub.price,
                annualPrice = sub.annualPrice,
                isPurchase = isPurchased
        )
        listener.onBindPrice(content, holder.price, holder.duration)
        listener.onBindBundleContent(holder.bundleContent, content)
        // The click handler is replaced on each bind, so a recycled row never keeps an earlier
        // row's handler; taps on purchased rows do nothing.
        holder.root.setOnClickListener {
            if (!isPurchased) {
                listener.onSubscriptionPurchaseClick(sub)
            }
        }
    }

    override fun getItemCount() = subscriptions.size

    interface Listener {

        fun onSubscriptionPurchaseClick(subscription: Subscription)

        /**
         * Bind price text
         */
        fun onBindPrice(item: Item, price: TextView, duration: TextView)

        /**
         * Bind bundle content text
         */
        fun onBindBundleContent(bundleContent: TextView, item: Item)
    }
}
