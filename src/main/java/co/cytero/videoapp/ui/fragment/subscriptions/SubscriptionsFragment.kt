/*
 * Shows the list of subscription bundles, optionally narrowed to a set of bundle ids, and sends a
 * purchase tap either to a confirmation screen or first to email sign-in. requestSubscriptions
 * builds a Single that loads all bundles and, for a signed-in user, the non-purchased list for the
 * entered coupon. mapItems turns these into SubscriptionItems, and showSubscriptions hands them to
 * a new adapter. allSubscriptions, selectedBundle, isAuthSuccess, bundleIds and from survive
 * recreation through the saved state. A successful sign-in result forces a reload, and onResume
 * continues the interrupted purchase.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import co.cytero.common.data.IDataRepository
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.analytics.Screen
import co.cytero.core.analytics.ScreenSelection
import co.cytero.core.api.model.Subscription
import co.cytero.core.util.DPLog
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.SubscriptionsActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.util.ActivityUtil

import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_subscriptions.view.*

class SubscriptionsFragment: BaseSubscriptionsFragment(), SubscriptionsAdapter.Listener {

    // Bundle the user tapped while signed out; kept until onResume so the purchase can continue
    // after sign-in.
    private var selectedBundle: Subscription? = null
    // Set by a successful sign-in result; forces a reload so purchased flags match the signed-in
    // user.
    private var isAuthSuccess = false
    // Assigned from outside and restored from saved state; the value from_live_event_inactive
    // hides the title.
    var from: String? = null
    // Optional ids that narrow the shown list; null or empty means every bundle is shown.
    var bundleIds: Array<String>? = null
    // Last loaded list, kept unfiltered so the show-all button can restore it.
    private var allSubscriptions: ArrayList<SubscriptionItem>? = null

    private var subscriptionsAdapter: SubscriptionsAdapter? = null

    @Inject
    lateinit var mDataRepository: IDataRepository

    private val hasBundleIds get() = bundleIds?.isNotEmpty() == true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Sign-in started from this screen or after a password reset
        if(requestCode == MainActivity.REQUEST_AUTH || requestCode == MainActivity.REQUEST_WELCOME)
        {
            // Any other result code leaves the flag as it was, so a cancelled sign-in causes no
            // reload.
            if(resultCode == Activity.RESULT_OK) {
                isAuthSuccess = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen before onActivityCreated, which uses mDataRepository to load
        // bundles.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater.inflate(R.layout.fragment_subscriptions, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)

        DPLog.checkpoint()

        // With ids the title refers to the video's bundles; otherwise the default title is
        // formatted with the app name.
        if(bundleIds?.isNotEmpty() == true)
            view.fragmentTitleView.setText(R.string.subscriptions_for_video_title)
        else
            view.fragmentTitleView.text = getString(R.string.subscriptions_default_title, getString(R.string.app_name))


        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view.subscriptionsRecyclerView.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.divider)!!)
        view.subscriptionsRecyclerView.addItemDecoration(dividerItemDecoration)

        // Saved values overwrite whatever the host assigned to bundleIds and from, so a recreated
        // screen matches the saved one.
        if(savedInstanceState != null){
            allSubscriptions = savedInstanceState.getSerializable(KEY_ALL_SUBSCRIPTIONS) as ArrayList<SubscriptionItem>?
            bundleIds = savedInstanceState.getStringArray(KEY_BUNDLE_IDS)
            selectedBundle = savedInstanceState.getSerializable(KEY_SELECTED_SUBSCRIPTION) as? Subscription
            isAuthSuccess = savedInstanceState.getBoolean(KEY_AUTH_SUCCESS, false)
            from = savedInstanceState.getString(KEY_FROM)
        }

        if (from == "from_live_event_inactive"){
            view.fragmentTitleView.visibility = View.GONE
        } else {
            view.fragmentTitleView.visibility = View.VISIBLE
        }

        // Cached items are reused after recreation unless sign-in succeeded, because purchased
        // flags depend on the signed-in user's non-purchased list.
        if(allSubscriptions == null || isAuthSuccess) requestSubscriptions() else showSubscriptions(allSubscriptions!!)

        setupEvents()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.apply {
            putStringArray(KEY_BUNDLE_IDS, bundleIds)
            putSerializable(KEY_ALL_SUBSCRIPTIONS, allSubscriptions)
            putSerializable(KEY_SELECTED_SUBSCRIPTION, selectedBundle)
            putSerializable(KEY_AUTH_SUCCESS, isAuthSuccess)
            putString(KEY_FROM, from)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // The pending bundle is cleared first so the purchase resumes at most once; if the user is
        // still signed out it is dropped. Posting to the view's queue runs the screen switch after
        // onResume returns.
        selectedBundle?.let { selectedBundle ->
            this.selectedBundle = null
            val session = Session.getInstance()
            // Continue the purchase that was interrupted by the sign-in screen
            if(session.isLoggedIn)
                view?.post { showConfirmFragment(selectedBundle, true, false) }
        }
    }

    override fun getLoadingProgressView(): View = view.loadingView

    //region Retrieve subscriptions
    private fun requestSubscriptions()
    {
        // Loading runs on the io scheduler and results arrive on the main thread; on error the
        // spinner is hidden and a toast shown, and the current list stays as it is.
        val subscription = getSubscriptionObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ subscriptions ->
                           showSubscriptions(subscriptions)
                       },
                       {
                           // Error
                           hideLoadingProgress()
                           AlertHelper.toast(activity, R.string.error_cannot_get_subscriptions)
                       })
        disposeOnDetach(subscription)
    }

    private fun getSubscriptionObservable(): Single<ArrayList<SubscriptionItem>> {
        val getAllBundlesObservable: Single<ArrayList<Subscription>> = mDataRepository.getBundles()
        // Signed in: zip emits only when both calls succeed, and either failing fails the whole
        // load. An empty coupon field is sent as null.
        val subscriptionsObservable: Single<ArrayList<SubscriptionItem>> = if (Session.getInstance().isLoggedIn) {
            val getNonPurchasedSubscriptionsObservable: Single<ArrayList<Subscription>> = mDataRepository.getNonPurchasedSubscriptions(view.couponView.text.toString().ifEmpty { null })
            BiFunction { subscriptions: ArrayList<Subscription>, nonPurchasedSubs: ArrayList<Subscription> ->
                mapItems(subscriptions, nonPurchasedSubs)
            }
                .let { Single.zip(getAllBundlesObservable, getNonPurchasedSubscriptionsObservable, it) }
        } else {
            // Signed out: mapped with a null list, so every item is marked not purchased.
            mDataRepository.getBundles().map { this.mapItems(it, null) }
        }
        return subscriptionsObservable
    }

    // A bundle counts as purchased only when the non-purchased list is known and does not contain it
    private fun mapItems(bundles: ArrayList<Subscription>, nonPurchasedSubs: ArrayList<Subscription>?): ArrayList<SubscriptionItem> {
        // Example: bundles A, B, C with non-purchased [B] give A true, B false, C true; with a
        // null list all three are false.
        val subscriptionItems = bundles.map {
            SubscriptionItem(it, nonPurchasedSubs?.none { it2 -> it2.id == it.id } ?: false)
        }
        return ArrayList(subscriptionItems)
    }
    //endregion

    //region Subscriptions list
    override fun onSubscriptionPurchaseClick(subscription: Subscription) {
        val session = Session.getInstance()
        // Signed in: go straight to confirmation with force-buy and full animation. Signed out:
        // remember the bundle and open email sign-in, started from the host activity, so
        // REQUEST_AUTH returns there.
        if(session.isLoggedIn)
            showConfirmFragment(subscription, true, true)
        else {
            selectedBundle = subscription

            val intent = Intent(context, EmailAuthActivity::class.java)
            intent.putExtra("IGNORE_PROFILE_INFO", true)
            intent.putExtra("extra_from", "from_subscription")
            activity?.startActivityForResult(intent, MainActivity.REQUEST_AUTH)
        }
    }

    private fun showSubscriptions(subscriptions: ArrayList<SubscriptionItem>) {
        hideLoadingProgress()
        allSubscriptions = subscriptions
        // Example: bundleIds [B] and items A, B, C show only B and reveal the show-all button; the
        // full list stays in allSubscriptions.
        val bundles = if (hasBundleIds) {
            subscriptions.filter { bundleIds!!.contains(it.subscription.id) }
        } else {
            subscriptions
        }
        if (hasBundleIds) view.showAllBundlesButton.visibility = View.VISIBLE
        subscriptionsAdapter = SubscriptionsAdapter( bundles, this)
        view.subscriptionsRecyclerView.adapter = subscriptionsAdapter
    }
    //endregion

    //region Payment screen
    internal fun showConfirmFragment(bundle: Subscription, isForceBuy: Boolean, isAllAnim: Boolean)
    {
        val fragment = ConfirmSubscriptionFragment.newInstance(bundle, isForceBuy)
        val activity = activity
        if (activity is MainActivity) {
            activity.showConfirmSubscriptionScreen(fragment, isAllAnim)
        } else if (activity is SubscriptionsActivity) {
            activity.showConfirmSubscriptionScreen(fragment, isAllAnim)
        }
    }
    //endregion

    override fun onBindPrice(item: Item, price: TextView, duration: TextView) {
        super.bindPriceForSubscription(item, price, duration)
    }

    override fun onBindBundleContent(bundleContent: TextView, item: Item) {
        super.bindBundleContent(bundleContent, item)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // The screen view is logged each time the fragment becomes visible, not only on
            // creation.
            AnalyticsHelper.goingToScreen(ScreenSelection(Screen.SUBSCRIPTION))
        }
    }

    fun setupEvents() {
        listOf(
            RxTextView.textChanges(view.couponView).subscribe {
                // Apply stays disabled while the coupon field is empty.
                view.applyCouponButton.isEnabled = !TextUtils.isEmpty(it)
            },
            RxView.clicks(view.applyCouponButton).subscribe {
                ActivityUtil.hideSoftKeyboard(activity, view.couponView)
                // Reloads with the current coupon text, which only reaches the signed-in
                // non-purchased call.
                requestSubscriptions()
            },
            RxView.clicks(view.showAllBundlesButton).subscribe {
                view.showAllBundlesButton.visibility = View.GONE
                // Swaps the unfiltered list into the existing adapter; relies on a load having
                // completed first.
                subscriptionsAdapter!!.subscriptions = allSubscriptions!!
            }
        ).forEach { disposeOnDetach(it) }
    }

    // Keys for the values written in onSaveInstanceState and read back in onActivityCreated.
    companion object {
        const val KEY_BUNDLE_IDS = "bundle_ids"
        const val KEY_ALL_SUBSCRIPTIONS = "all_subscriptions"
        const val KEY_SELECTED_SUBSCRIPTION = "key_selected_subscription"
        const val KEY_AUTH_SUCCESS = "key_auth_success"
        const val KEY_FROM = "key_from"
    }
}
