/*
 * Shows the signed-in user's purchased subscriptions in a list and lets recurring ones be
 * cancelled. Dependencies are injected in onCreate, and views are bound in onCreateView.
 * onActivityCreated then either starts the request or shows the empty view, and attaches the
 * adapter. A successful request replaces the adapter's list and toggles the empty view. Confirming
 * a row's cancel button calls unsubscribe, which reloads the whole list on success. The adapter
 * and view holder are inner classes so they can reach the fragment's activity, getString,
 * unsubscribe and the inherited binding helpers.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.PurchasedSubscription
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.util.AlertHelper

import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.DateFormat

import javax.inject.Inject

class ManageSubscriptionsFragment : BaseSubscriptionsFragment() {
    /**
     * Filled by the injection in onCreate, which runs before onActivityCreated issues any
     * repository call.
     */
    @Inject
    lateinit var mDataRepository: IDataRepository

    /**
     * Created once per fragment instance and empty until the first successful request calls
     * setSubscriptions.
     */
    private val adapter = SubscriptionsAdapter()

    /**
     * The three views are assigned in onCreateView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var subscriptionsView: RecyclerView
    private lateinit var loadingView: View
    private lateinit var emptyView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before mDataRepository is touched, which is why it sits in onCreate rather than
        // a later callback.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_manage_subscriptions, container, false)
        subscriptionsView = view.findViewById(R.id.subscriptions)
        loadingView = view.findViewById(R.id.loadingView)
        emptyView = view.findViewById(R.id.empty)
        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The purchased list is fetched for each new view, also when the fragment is recreated
        // from saved state, since a new adapter holds no data. When logged out, no request is made
        // and the empty view is shown at once.
        val isLoggedIn = Session.getInstance().isLoggedIn
        if (isLoggedIn) {
            requestPurchasedSubscriptions()
        } else {
            loadingView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        }
        val manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        subscriptionsView.layoutManager = manager
        subscriptionsView.adapter = adapter

        val itemDecoration = DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL)
        // Needs an attached activity, which holds during onActivityCreated; div!! asserts the
        // drawable resource resolved.
        val div = ContextCompat.getDrawable(activity!!, R.drawable.dark_divider)
        itemDecoration.setDrawable(div!!)
        subscriptionsView.addItemDecoration(itemDecoration)
    }

    override fun onStart() {
        super.onStart()
        // Assumes the host is an AppCompatActivity, otherwise the cast throws; the title is
        // reapplied on every start.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.title = getString(R.string.subscriptions_ab_title)
    }

    /**
     * Hands the inflated loading view to the base class for its progress handling.
     */
    override fun getLoadingProgressView(): View {
        return loadingView
    }

    /**
     * Handlers run on the main thread because they touch views. A null items field becomes an
     * empty list, so the empty view shows. For example, three items fill three rows and hide the
     * empty view. On error the adapter keeps its previous rows and only a toast appears.
     */
    private fun requestPurchasedSubscriptions() {
        showLoadingProgress()
        mDataRepository.getPurchasedBundles()
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.items ?: ArrayList() }
                .subscribe({ subscriptions ->
                    hideLoadingProgress()
                    adapter.setSubscriptions(subscriptions)
                    emptyView.visibility = if (subscriptions.isEmpty()) View.VISIBLE else View.GONE
                }, {
                    hideLoadingProgress()
                    AlertHelper.toast(activity, R.string.error_cannot_get_purchased_subscriptions)
                }).disposeOnDetach()
    }

    private fun unsubscribe(item: PurchasedSubscription) {
        // The dialog opens before purchaseId is checked, so both branches must dismiss it.
        val loadingDialog = AlertHelper.showModalLoading(activity)
        val purchaseId = item.purchaseId
        if (purchaseId != null) {
            mDataRepository.unsubscribe(purchaseId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        loadingDialog.dismiss()
                        // The list is fetched again instead of editing one row, so the canceled
                        // status comes from the server.
                        requestPurchasedSubscriptions()
                    }, {
                        loadingDialog.dismiss()
                        AlertHelper.toast(activity, R.string.error_unsubscription)
                    })
                    .disposeOnDetach()
        } else {
            // A null purchaseId makes no network call but gives the same error toast as a failed
            // request.
            loadingDialog.dismiss()
            AlertHelper.toast(activity, R.string.error_unsubscription)
        }
    }

    inner class SubscriptionsAdapter : RecyclerView.Adapter<SubscriptionViewHolder>() {

        /**
         * Null until the first load; getItemCount treats null as zero rows.
         */
        private var items: List<PurchasedSubscription>? = null

        /**
         * Swaps the whole list reference and redraws every row, with no per-item diff.
         */
        internal fun setSubscriptions(subscriptions: List<PurchasedSubscription>) {
            items = subscriptions
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): SubscriptionViewHolder {
            val view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_purchased_subscription, viewGroup, false)
            return SubscriptionViewHolder(view)
        }

        override fun onBindViewHolder(subscriptionViewHolder: SubscriptionViewHolder, position: Int) {
            val subscription: PurchasedSubscription? = items?.let {
                it[position]
            }
            subscription?.let {
                subscriptionViewHolder.title.text = it.title
                subscriptionViewHolder.bindStatus(it)
                // Repacks the purchased fields into Item so the inherited content and price
                // binders can be reused.
                val subscriptionItem = Item(it.channels,
                        it.planType,
                        it.price,
                        it.annualPrice)
                bindBundleContent(subscriptionViewHolder.content,
                        subscriptionItem)
                bindPriceForPurchased(subscriptionItem,
                        subscriptionViewHolder.price)
                // Each bind subscribes to the cancel clicks, and confirm's result is mapped
                // through flatMap. Only a true answer cancels the captured subscription.
                RxView.clicks(subscriptionViewHolder.cancel)
                        .flatMap {
                            AlertHelper.confirm(
                                    activity,
                                    R.string.cancel_subscription_confirm)
                        }
                        .subscribe { confirmed ->
                            if (confirmed) {
                                unsubscribe(subscription)
                            }
                        }

            }
        }

        override fun getItemCount(): Int {
            // Returns 0 when items is still null.
            return items?.let {
                return it.size
            } ?: run {
                return 0
            }
        }
    }

    inner class SubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The lookups run once per holder, and each rebind reuses these references.
         */
        var title = itemView.findViewById<TextView>(R.id.title)
        var content = itemView.findViewById<TextView>(R.id.content)
        var status = itemView.findViewById<TextView>(R.id.status)
        var cancelContainer = itemView.findViewById<View>(R.id.cancel_container)
        var cancel = itemView.findViewById<View>(R.id.cancel)
        var price = itemView.findViewById<TextView>(R.id.price)

        fun bindStatus(subscription: PurchasedSubscription) {
            // Non-recurring purchases hide both the status text and the cancel control.
            if (!subscription.isRecurring) { // one-time purchase
                cancelContainer.visibility = View.GONE
                status.visibility = View.GONE
                return
            }
            val statusVal = subscription.purchaseStatus
            // This is an exact, case-sensitive match. Any other status, including null, shows the
            // cancel control and hides the status.
            if ("canceled" == statusVal) {
                val statusSb = StringBuilder()
                statusSb.append(getString(R.string.sub_canceled))
                val purchaseAvailableTo = subscription.purchaseAvailableTo
                if (purchaseAvailableTo != null) {
                    // If formatting fails, the error is logged and the status shows only the
                    // canceled text without an end date.
                    try {
                        val df = DateFormat.getDateInstance(DateFormat.MEDIUM)
                        val dateStr = df.format(purchaseAvailableTo)
                        statusSb.append(getString(R.string.sub_ends_format, dateStr))
                    } catch (e: Exception) {
                        DPLog.e(e, e.message)
                    }

                }
                status.text = statusSb.toString()
                status.visibility = View.VISIBLE
                cancelContainer.visibility = View.GONE
            } else {
                status.visibility = View.GONE
                cancelContainer.visibility = View.VISIBLE
            }
        }

    }

}
