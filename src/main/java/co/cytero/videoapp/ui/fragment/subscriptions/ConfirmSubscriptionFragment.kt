/*
 * Shows one subscription plan for confirmation, checks whether the user already owns it, and
 * starts a billing purchase if not. onActivityCreated reads the Subscription and force-buy flag
 * from the arguments, builds or restores the Item, and binds the card and the terms text. It then
 * either queries purchased bundles or goes straight to updateText. Billing progress arrives as
 * EventBus events, received only between onStart and onStop, which toggle the loading view and on
 * success set resultCode to RESULT_OK and go back. The links in the terms text first open a
 * parental gate, and the host activity replays the click through onParentalGateCompleted.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.billingV2.IBilling
import co.cytero.core.api.billingV2.SubscriptionError
import co.cytero.core.api.billingV2.SubscriptionFinished
import co.cytero.core.api.billingV2.SubscriptionShowed
import co.cytero.core.api.billingV2.SubscriptionStarted
import co.cytero.core.api.model.Subscription
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.parental.gate.ParentalGateActivity
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.util.AnimUtil
import co.cytero.videoapp.util.UrlLinkSpan
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_confirm_subscription.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

class ConfirmSubscriptionFragment : BaseSubscriptionsFragment() {

  @Inject lateinit var dataRepository: IDataRepository
  @Inject lateinit var billing: IBilling

  private val disposables = CompositeDisposable()

  private lateinit var subscription: Subscription
  private lateinit var holder: SubscriptionViewHolder
  private lateinit var itemForBinder: Item

  /**
   * When set, this replaces the animation only for the leaving transition in onCreateAnimation.
   */
  var exitAnim: Int? = null

  /**
   * Starts as RESULT_CANCELED and becomes RESULT_OK when the plan is already owned or a purchase
   * succeeds; only this class can change it.
   */
  var resultCode = Activity.RESULT_CANCELED
    private set

  /**
   * Once true, the link spans open their URL directly. It is not written to the saved state, so
   * after recreation the gate is asked again.
   */
  var isCompletedParentalGate = false

  /**
   * Both spans are assigned in bindTerms only when the string resource carries the matching "link"
   * annotation.
   */
  private lateinit var termsLinkSpan: UrlLinkSpan
  private lateinit var privacyLinkSpan: UrlLinkSpan

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Injection has to run before billing.onCreate, because billing is a lateinit field filled by
    // the injector.
    CyteroApplication.getInstance().appComponent.inject(this)
    billing.onCreate()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_confirm_subscription, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // newInstance always sets these arguments.
    val args = arguments ?: throw NullPointerException("please set arguments")

    val isForceBuy = args.getBoolean(FORCE_BUY_KEY, false)
    subscription = args.getSerializable(SUBSCRIPTION_KEY) as Subscription
    val channels = subscription.channels?.toList() ?: emptyList<String>()

    holder = SubscriptionViewHolder(subscription_root)

    // On a fresh start the Item is built from the plan. After recreation the saved Item is used,
    // which may already hold the lookup's purchase flag.
    if (savedInstanceState == null) {
      itemForBinder = Item(channels, subscription.planType, subscription.price,
                           subscription.annualPrice)
    } else {
      itemForBinder = savedInstanceState.getSerializable(ITEM_FOR_BINDER_KEY) as Item
    }
    bindSubscriptionItem()
    bindTerms()

    // Only a fresh start runs the purchased-bundles lookup; a restored Item goes straight to
    // updateText.
    if (savedInstanceState == null) {
      initSubscriptionItem(isForceBuy, subscription)
    } else {
      updateText()
    }
  }

  private fun bindSubscriptionItem() {
    holder.title.text = subscription.title
    holder.bindDescription(subscription.description)
    bindBundleContent(holder.bundleContent, itemForBinder)
  }

  private fun bindTerms() {
    val context = privacyTitle.context

    val accentColor = ContextCompat.getColor(context, R.color.accent2)

    // The cast needs the resource to contain markup, because the annotation spans are read from
    // it.
    val privacyText = getText(R.string.confirm_privacy_title) as SpannedString
    val spannablePrivacyText = SpannableString(privacyText)

    // Turn the "link" annotations of the string resource into clickable spans behind the parental gate
    val annotation = privacyText.getSpans(0, privacyText.length, Annotation::class.java)
    annotation
      .filter { it.key == "link" }
      .forEach {
        when (it.value) {
          "privacyPolicy" -> {
            privacyLinkSpan = object : UrlLinkSpan(context, accentColor, R.string.privacy_url) {
              override fun onClick(widget: View) {
                if (isCompletedParentalGate) {
                  super.onClick(widget)
                } else {
                  openParentalGateScreen(PRIVACY_REQUEST)
                }
              }
            }
            // The copy has the same characters as privacyText, so the annotation's start and end
            // can be reused unchanged.
            spannablePrivacyText.setSpan(privacyLinkSpan, privacyText.getSpanStart(it),
                                         privacyText.getSpanEnd(it), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
          }
          "termsOfServices" -> {
            termsLinkSpan = object : UrlLinkSpan(context, accentColor, R.string.terms_url) {
              override fun onClick(widget: View) {
                if (isCompletedParentalGate) {
                  super.onClick(widget)
                } else {
                  openParentalGateScreen(TERMS_REQUEST)
                }
              }
            }
            spannablePrivacyText.setSpan(termsLinkSpan, privacyText.getSpanStart(it),
                                         privacyText.getSpanEnd(it), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
          }
        }
      }
    // ClickableSpans only get clicks with LinkMovementMethod set. The transparent highlight hides
    // the colored box drawn on press.
    privacyTitle.movementMethod = LinkMovementMethod.getInstance()
    privacyTitle.setText(spannablePrivacyText, TextView.BufferType.SPANNABLE)
    privacyTitle.highlightColor = Color.TRANSPARENT
    privacyMessage.text = getString(R.string.confirm_privacy_message, getString(R.string.app_name))
  }

  /**
   * Nothing happens unless the host is a ParentalGateActivity.
   */
  private fun openParentalGateScreen(requestCode: Int) {
    val activity = activity
    if (activity is ParentalGateActivity) {
      activity.openParentalGateScreen(requestCode)
    }
  }

  override fun onStart() {
    super.onStart()
    // Registration matches onStop, so billing events sent while the fragment is stopped are not
    // received.
    EventBus.getDefault().register(this)
  }

  override fun onStop() {
    super.onStop()
    EventBus.getDefault().unregister(this)
  }

  override fun onDestroyView() {
    // A purchased-bundles lookup still running must not reach the views that are going away.
    disposables.clear()
    super.onDestroyView()
  }

  private fun initSubscriptionItem(isForceBuy: Boolean, subscription: Subscription) {

    // Force-buy skips the lookup, so itemForBinder keeps the purchase flag it was built with.
    if (isForceBuy) {
      updateText()
      return
    }

    // Holds the result across the callbacks below; onNext sets it once for each bundle whose id
    // matches.
    val isPurchased = AtomicBoolean(false)

    // Each purchased bundle is emitted and only the one matching this plan's id reaches onNext. A
    // null item list counts as empty, and callbacks run on the main thread so they can touch
    // views. updateText runs only from onComplete; the error callback logs and leaves the flag
    // false.
    disposables.add(dataRepository.getPurchasedBundles()
                      .toObservable()
                      .observeOn(AndroidSchedulers.mainThread())
                      .doOnSubscribe { startLoading() }
                      .map { it.getItems() ?: emptyList() }
                      .flatMapIterable { it }
                      .filter { it.getId() == subscription.id }
                      .subscribe(
                        { isPurchased.set(true) },
                        {
                          DPLog.e(it, it.message)
                          isPurchased.set(false)
                        },
                        {
                          // Builds a new Item from the current one plus the found flag, so
                          // bindings and saved state see it.
                          itemForBinder = Item(itemForBinder, isPurchased.get())
                          updateText()
                        }
                      ))
  }

  /**
   * Swaps the confirm button for the loading indicator; finishLoading reverses it.
   */
  private fun startLoading() {
    AnimUtil.showWithFade(loadingView)
    AnimUtil.hideWithFade(confirmButton)
  }

  private fun finishLoading() {
    AnimUtil.hideWithFade(loadingView)
    AnimUtil.showWithFade(confirmButton)
  }

  private fun updateText() {
    finishLoading()
    AnimUtil.showWithFade(confirmTitle)

    // An owned plan gets RESULT_OK and a button that only goes back, and the trial and privacy
    // texts are hidden.
    if (itemForBinder.isPurchase) {
      resultCode = Activity.RESULT_OK
      confirmTitle.setText(R.string.already_purchase)
      confirmButton.setOnClickListener {
        activity?.onBackPressed()
      }
      AnimUtil.hideWithFade(holder.trial)
      AnimUtil.hideWithFade(privacyTitle)
      AnimUtil.hideWithFade(privacyMessage)
    } else {
      holder.bindTrial(subscription, itemForBinder.isPurchase)
      confirmTitle.setText(R.string.confirm_purchase)
      confirmButton.setOnClickListener {
        // Without a payment frequency the click does nothing. Otherwise loading starts here and
        // ends on the SubscriptionShowed, SubscriptionError or SubscriptionFinished event.
        val productFrequency = subscription.paymentFrequency

        if (productFrequency != null) {
          activity?.let {
            startLoading()

            billing.purchaseSubscription(it,
                                         subscription.productId,
                                         subscription.id,
                                         productFrequency)
          }
        }
      }
      AnimUtil.showWithFade(privacyTitle)
      AnimUtil.showWithFade(privacyMessage)
    }

    // Price and duration views are looked up inside the subscription card.
    bindPriceForSubscription(itemForBinder,
                             subscription_root.findViewById(R.id.price),
                             subscription_root.findViewById(R.id.duration))
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @Suppress("UNUSED_PARAMETER")
  fun onShowSubscription(event: SubscriptionShowed) {
    // The billing flow is on screen, so the loading indicator is removed.
    finishLoading()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onErrorSubscription(event: SubscriptionError) {
    // There is no context once the fragment is detached, so no dialog is shown. Loading ends when
    // the dialog is dismissed.
    context?.let {
      AlertDialog.Builder(it)
        .setTitle("status code: ${event.code}")
        .setMessage(event.message)
        .setOnDismissListener {
          finishLoading()
        }
        .create()
        .show()
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  @Suppress("UNUSED_PARAMETER")
  fun onStartSubscription(event: SubscriptionStarted) {
    startLoading()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onFinishSubscription(event: SubscriptionFinished) {
    finishLoading()

    // resultCode is set before onBackPressed so it already holds RESULT_OK when the fragment
    // leaves.
    if (event.success) {
      AlertHelper.toast(this, R.string.subscription_success)

      resultCode = Activity.RESULT_OK

      activity?.onBackPressed()
    } else {
      AlertHelper.toast(this, R.string.error_subscription)
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Keeps the Item with its purchase flag, so recreation does not repeat the lookup.
    outState.putSerializable(ITEM_FOR_BINDER_KEY, itemForBinder)
    super.onSaveInstanceState(outState)
  }

  override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
    return try {
      // The custom exit animation only replaces the leaving transition
      val anim = exitAnim?.let {
        if (enter) {
          null
        } else {
          it
        }
      } ?: nextAnim

      AnimationUtils.loadAnimation(activity, anim)
    } catch (ex: Exception) {
      super.onCreateAnimation(transit, enter, nextAnim)
    }
  }

  /**
   * Sets the flag first, so the replayed span click opens the URL instead of reopening the gate.
   * Other request codes are ignored.
   */
  fun onParentalGateCompleted(requestCode: Int) {
    isCompletedParentalGate = true
    when (requestCode) {
      TERMS_REQUEST ->
        termsLinkSpan.onClick(privacyTitle)
      PRIVACY_REQUEST ->
        privacyLinkSpan.onClick(privacyTitle)
    }
  }

  companion object {

    private const val SUBSCRIPTION_KEY = "subscription_key"
    private const val FORCE_BUY_KEY = "force_buy_key"

    /**
     * Sent to the parental gate and handed back to onParentalGateCompleted to pick which link to
     * replay.
     */
    const val TERMS_REQUEST = 5322
    const val PRIVACY_REQUEST = 5323

    private const val ITEM_FOR_BINDER_KEY = "item_for_binder_key"

    /**
     * JvmStatic lets Java callers use it without Companion; isForceBuy defaults to false, which
     * runs the ownership lookup.
     */
    @JvmStatic
    fun newInstance(subscription: Subscription, isForceBuy: Boolean = false) =
      ConfirmSubscriptionFragment().apply {
        arguments = Bundle().apply {
          putSerializable(SUBSCRIPTION_KEY, subscription)
          putBoolean(FORCE_BUY_KEY, isForceBuy)
        }
      }
  }
}
