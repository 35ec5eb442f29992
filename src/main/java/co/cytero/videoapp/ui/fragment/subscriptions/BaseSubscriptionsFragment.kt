/*
 * Shared base for subscription list fragments that turns an Item into display text: its channel
 * ids become an underlined, comma-separated HTML list of names, and its plan becomes either a
 * styled "purchased" status or a price with a duration suffix. The view model is created in
 * onActivityCreated, and bindBundleContent reads its cached channel list to map ids to titles, so
 * it must not reach that lookup earlier. readPriceDuration picks the price field and suffix by
 * plan type and feeds both price binders, which differ in whether price and duration share one
 * styled TextView or go into two plain ones.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import co.cytero.core.api.model.Subscription
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.util.ViewUtil
import co.cytero.videoapp.util.AppSettings

abstract class BaseSubscriptionsFragment : BaseFragment() {

    protected lateinit var viewModel: SubscriptionsViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment and built from the host activity; activity!! throws if the
        // fragment is not attached.
        viewModel = ViewModelProviders.of(this, SubscriptionsViewModel.NewInstanceFactory(activity!!))
                .get(SubscriptionsViewModel::class.java)
        // The observer only logs the count, 0 for a null list; names in bindBundleContent come
        // from channels.value at bind time, so rows bound before the list arrives show raw ids.
        viewModel.channels.observe(this, Observer {
            DPLog.i("Channels loaded: [%s]", it?.size ?: 0)
        })
    }

    protected fun bindBundleContent(bundleContent: TextView, data: Item) {
        // Hidden unless there is at least one channel id and the app setting allows bundle
        // content.
        if (data.channels.isNotEmpty() && AppSettings.showBundleContent()) {
            val sb = StringBuilder()
            sb.append(context?.getString(R.string.bundle_content)).append(" ")
            // Show the loaded channel title where known, otherwise the channel id
            data.channels.map { channelId ->
                val name: String = viewModel.channels.value?.firstOrNull { channelId == it.id }?.title ?: channelId
                name
            }.forEach { sb.append("<u>$it</u>").append(", ") }
            // Drops the trailing ", " after the last entry; the non-empty check guarantees one
            // exists, e.g. ids [a, b] give "<label> <u>a</u>, <u>b</u>".
            sb.delete(sb.length - 2, sb.length)
            // Passed as HTML so the <u> tags render as underlines.
            ViewUtil.showHtmlText(bundleContent, sb.toString())
            bundleContent.visibility = View.VISIBLE
        } else {
            bundleContent.visibility = View.GONE
        }
    }

    fun bindPriceForPurchased(data: Item, priceView: TextView) {
        // Purchased items show only the status text and leave the view's visibility unchanged.
        if (data.isPurchase) {
            val price = context?.getString(R.string.purchased) ?: ""
            priceView.setSpannableStatus(price)
        } else {
            val priceSb = StringBuilder()
            val durationSb = StringBuilder()
            readPriceDuration(data, priceSb, durationSb)

            // Both parts are empty only for an unknown plan type or a one-time plan with a null or
            // blank price; a monthly plan always has its suffix.
            if (!TextUtils.isEmpty("$priceSb$durationSb")) {
                // readPriceDuration adds no currency sign, so a price of "9.99" becomes "$9.99"
                // here.
                val price = "$" + priceSb
                val duration = "$durationSb"
                priceView.setSpannablePrice(price, duration)
                priceView.visibility = View.VISIBLE
            } else {
                priceView.visibility = View.GONE
            }
        }
    }

    fun bindPriceForSubscription(data: Item, priceView: TextView, durationView: TextView) {
        if (data.isPurchase) {
            val price = context?.getString(R.string.purchased) ?: ""
            priceView.setSpannableStatus(price)
            durationView.text = ""
        } else {
            val priceSb = StringBuilder()
            val durationSb = StringBuilder()
            readPriceDuration(data, priceSb, durationSb)

            if (!TextUtils.isEmpty("$priceSb$durationSb")) {
                priceView.text = "$" + priceSb
                durationView.text = "$durationSb"
            } else {
                priceView.text = ""
                durationView.text = ""
            }
            // Unlike bindPriceForPurchased, both views stay visible with cleared text rather than
            // being hidden.
            priceView.visibility = View.VISIBLE
            durationView.visibility = View.VISIBLE
        }
    }

    /**
     * Appends rather than returns, so callers pass fresh empty builders. Annual plans use
     * annualPrice, monthly and one-time plans use price, and only the one-time price is trimmed of
     * surrounding characters up to a space, so " 4.99 " becomes "4.99" with no suffix.
     */
    protected fun readPriceDuration(data: Item, price: StringBuilder, duration: StringBuilder) {
        val p: String
        val d: String
        when {
            data.planType == Subscription.PLAN_ANNUAL -> {
                p = data.annualPrice ?: ""
                d = getString(R.string.per_year)
            }
            data.planType == Subscription.PLAN_MONTHLY -> {
                p = data.price ?: ""
                d = getString(R.string.per_month)
            }
            data.planType == Subscription.PLAN_ONE_TIME -> {
                p = data.price?.trim { it <= ' ' } ?: ""
                d = ""
            }
            else -> {
                p = ""
                d = ""
            }
        }
        price.append(p)
        duration.append(d)
    }

    /**
     * Colours the whole status with the accent colour at a larger size; AbsoluteSizeSpan with dip
     * false takes pixels, matching what getDimension returns.
     */
    protected fun TextView.setSpannableStatus(status: String) {
        val mainColor = ContextCompat.getColor(context, R.color.accent1)
        val priceFontSize = context.resources.getDimension(R.dimen.bigger_font_size)

        val priceSpan = SpannableString(status)
        priceSpan.setSpan(ForegroundColorSpan(mainColor), 0, status.length, 0)
        priceSpan.setSpan(AbsoluteSizeSpan(priceFontSize.toInt(), false), 0, status.length, 0)

        setText(priceSpan, TextView.BufferType.SPANNABLE)
    }

    /**
     * Builds two lines: the price in accent colour at title size, then the duration at default
     * size with no colour span.
     */
    protected fun TextView.setSpannablePrice(price: String, duration: String) {
        val mainColor = ContextCompat.getColor(context, R.color.accent1)
        val priceFontSize = context.resources.getDimension(R.dimen.title_font_size)
        val durationFontSize = context.resources.getDimension(R.dimen.default_font_size)

        val priceSpan = SpannableString(price)
        priceSpan.setSpan(ForegroundColorSpan(mainColor), 0, price.length, 0)
        priceSpan.setSpan(AbsoluteSizeSpan(priceFontSize.toInt(), false), 0, price.length, 0)

        val durationSpan = SpannableString(duration)
        durationSpan.setSpan(AbsoluteSizeSpan(durationFontSize.toInt(), false), 0, duration.length, 0)
        setText(SpannableStringBuilder().append(priceSpan).append("\n").append(durationSpan),
                TextView.BufferType.SPANNABLE)
    }
}
