/*
 * Holds the views of one subscription row and fills its description and trial label, hiding each
 * when there is nothing to show. The adapter builds one per inflated row, and the bind methods run
 * on every bind, so both branches set visibility for recycled rows.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import co.cytero.core.api.model.Subscription
import co.cytero.videoapp.ui.util.ViewUtil

import co.cytero.videoapp.R

class SubscriptionViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    var root: View = itemView.findViewById<View>(R.id.subscription_root)
    var title: TextView = itemView.findViewById<TextView>(R.id.title)
    var description: TextView = itemView.findViewById<TextView>(R.id.description)
    var bundleContent: TextView = itemView.findViewById<TextView>(R.id.bundle_content)
    var price: TextView = itemView.findViewById<TextView>(R.id.price)
    var duration: TextView = itemView.findViewById<TextView>(R.id.duration)
    var trial: TextView = itemView.findViewById<TextView>(R.id.trial)

    fun bindDescription(text: String?) {
        // Only null hides the view; any other text, empty included, is rendered as HTML through
        // ViewUtil.
        if (text == null) {
            description.visibility = View.GONE
        } else {
            description.visibility = View.VISIBLE
            ViewUtil.showHtmlText(description, text)
        }
    }

    fun bindTrial(sub: Subscription, isPurchased: Boolean) {
        val resources = itemView.resources
        val trialDuration = sub.trialDuration
        // The label shows only for a positive trial duration on an unpurchased subscription; for
        // example, a trialDuration of 7 with isPurchased false fills trial_format with 7, padded
        // by a space each side.
        if (trialDuration > 0 && !isPurchased) {
            val string = resources.getString(R.string.trial_format, trialDuration)
            trial.text = " $string "
            trial.requestLayout()
            trial.visibility = View.VISIBLE
        } else {
            trial.visibility = View.GONE
        }
    }
}
