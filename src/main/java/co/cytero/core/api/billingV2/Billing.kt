/*
 * Wraps the Play billing client to buy, restore and report purchases to the server. onCreate opens
 * the connection, and a successful setup merges the subscriptions and one-time items already owned
 * and hands them to SendMissingPurchasesHelper. purchaseSubscription either resends an sku the
 * user already owns or launches the purchase flow and remembers the choice in selectedProduct.
 * onPurchasesUpdated later matches the returned purchase against that choice. subscription sends
 * the receipt through dataRepository and then consumes or acknowledges the purchase. Progress and
 * failures reach callers as EventBus events, and isConnected and disposables are shared by all
 * these paths.
 */
package co.cytero.core.api.billingV2

import android.app.Activity
import android.app.Application
import co.cytero.common.data.IDataRepository
import co.cytero.core.analytics.Analytics
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.request.GatewayData
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.util.SendMissingPurchasesHelper
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.JsonParser
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicReference
import org.greenrobot.eventbus.EventBus

/**
 * This instance is both the purchases listener and the connection listener, so the client built
 * below calls back into onPurchasesUpdated, onBillingSetupFinished and
 * onBillingServiceDisconnected.
 */
class Billing(application: Application, private val dataRepository: IDataRepository) : IBilling,
    PurchasesUpdatedListener, BillingClientStateListener {

    private val tag = "BILLING_PURCHASES_CYTERO"
    /**
     * Pending purchases are enabled at build time, and every purchase result is delivered to this
     * instance's onPurchasesUpdated.
     */
    private val billingClient: BillingClient =
        BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()
    /**
     * Only the setup and disconnect callbacks write this; purchaseSubscription and getSkuDetails
     * read it before using the client.
     */
    private var isConnected: Boolean = false
    /**
     * Null until the first onCreate, and until then every disposables?.add call leaves its
     * subscription untracked.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Holds the product whose purchase flow was last launched, so the later purchase callback can
     * attach bundle id, frequency and price to it.
     */
    private var selectedProduct: PurchaseData? = null

    override fun onCreate() {
        CyteroApplication.getInstance().appComponent.inject(this)
        // Disposing the old container cancels work from an earlier lifecycle before a fresh
        // container takes its place.
        disposables?.dispose()
        disposables = CompositeDisposable()
        // A repeated onCreate while still connected reuses the existing connection.
        if (!isConnected) {
            billingClient.startConnection(this)
        }
    }

    override fun onDestroy() {
        disposables?.dispose()
        disposables?.clear()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult?) {
        // A null result counts as a failed setup.
        isConnected = billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK

        // Restore purchases
        if (isConnected) {
            // The AtomicReference gives the three callbacks below one shared list to fill.
            val purchases = AtomicReference<ArrayList<Purchase>>(arrayListOf())
            val subs = queryPurchase(BillingClient.SkuType.SUBS)
            val inApp = queryPurchase(BillingClient.SkuType.INAPP)
            // merge emits each query's list as it arrives, and onNext appends it. Only onComplete,
            // which runs after both sources finish, passes the combined list on, so an error in
            // either query means nothing is sent.
            val disposable =
                Observable.merge(subs, inApp)
                    .observeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        purchases.get().addAll(it)
                    },
                    {
                        DPLog.dt(
                            tag,
                            "error reading google purchases, purchases: ${purchases.get()}",
                            it
                        )
                    },
                    {
                        SendMissingPurchasesHelper(purchases.get(), dataRepository).sendMissingData()
                    })
            disposables?.add(disposable)
        }

        DPLog.dt(
            tag,
            "onBillingSetupFinished ${billingResult?.debugMessage} " +
                    "response code: ${billingResult?.responseCode}"
        )
    }

    override fun onBillingServiceDisconnected() {
        DPLog.dt(tag, "onBillingServiceDisconnected")
        isConnected = false
    }

    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: List<Purchase>?) {
        // Any non-OK code, including the user cancelling, is only logged and leaves
        // selectedProduct as it was.
        if (billingResult == null || billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            DPLog.et(
                tag,
                "onPurchasesUpdated: ${billingResult?.debugMessage} " +
                        "responseCode: ${billingResult?.responseCode}, purchases: $purchases"
            )
        } else {
            val data = selectedProduct
            // The purchase is matched by sku. For example, if selectedProduct.sku is A and the
            // list holds A and B, only A is processed.
            val purchase = purchases?.find { it.sku == data?.sku }
            if (data != null && purchase != null) {
                // Clearing the choice before sending means a later update for the same sku no
                // longer matches.
                selectedProduct = null
                // Combines item type, bundle id and frequency from the app's choice with the
                // receipt fields from the client.
                val item = PurchaseItem(
                    data.itemType, data.bundleId, data.paymentFrequency,
                    purchase.originalJson, purchase.signature, purchase.purchaseToken,
                    purchase.developerPayload
                )
                DPLog.d("onPurchasesUpdated start subscription")
                disposables?.add(
                    subscription(item).subscribe({
                        DPLog.dt(tag, "onPurchasesUpdated success subscription")
                    }, {
                        DPLog.et(tag, it, "onPurchasesUpdated error subscription")
                    })
                )
                // The purchase event is logged right away, without waiting for the server result.
                Analytics.logPurchaseEvent(
                    data.bundleId,
                    data.paymentFrequency,
                    data.currency,
                    data.price
                )
            } else {
                DPLog.et(
                    tag,
                    "onPurchasesUpdated:" +
                            " product or purchase == null, product: $data, purchase: $purchase"
                )
            }
        }
    }

    override fun purchaseSubscription(
        activity: Activity,
        sku: String,
        bundleId: String,
        paymentFrequency: String
    ) {
        // When there is no connection, the caller gets a BILLING_UNAVAILABLE event instead of a
        // purchase screen.
        if (!isConnected) {
            DPLog.e(tag, "billing client is not connected")
            EventBus.getDefault().post(SubscriptionError(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "billing unavailable"))
        } else {
            // The item type decides both which purchases are queried here and, later, whether the
            // purchase is consumed or acknowledged.
            val itemType = getItemType(paymentFrequency)
            // Checks first whether this sku is already owned.
            disposables?.add(queryPurchase(itemType)
                .subscribe({ purchaseHistory ->
                    val purchase = purchaseHistory.find { it.sku == sku }
                    DPLog.dt(
                        tag,
                        "purchaseSubscription: sku: $sku"
                    )
                    // The sku is not owned, so its details are fetched, since the purchase flow
                    // needs a SkuDetails object.
                    if (purchase == null) {
                        disposables?.add(getSkuDetails(itemType, listOf(sku)).subscribe {
                            val skuDetails = it.firstOrNull()
                            // An empty details list, for example for an sku the store does not
                            // know, becomes an ERROR event, and no flow is launched.
                            if (skuDetails == null) {
                                EventBus.getDefault().post(SubscriptionError(BillingClient.BillingResponseCode.ERROR, "product details unavailable"))
                                return@subscribe
                            }
                            val flowParams = buildPurchaseParams(skuDetails, bundleId)
                            DPLog.dt(
                                tag,
                                "purchaseSubscription: start to show subscription screen"
                            )
                            // This only opens the purchase screen; the outcome arrives later in
                            // onPurchasesUpdated.
                            val responseCode = billingClient.launchBillingFlow(
                                activity,
                                flowParams
                            )
                            if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                                DPLog.dt(
                                    tag,
                                    "purchaseSubscription: showing subscription screen"
                                )
                                EventBus.getDefault().post(SubscriptionShowed())
                                // Play reports prices in micros. For example, 4990000 / 1000000
                                // gives 4.99.
                                val price = skuDetails.priceAmountMicros.toDouble() / 1000_000
                                val currency = skuDetails.priceCurrencyCode ?: ""
                                Analytics.logInitiatedCheckoutEvent(
                                    bundleId,
                                    paymentFrequency,
                                    currency,
                                    price
                                )
                                // The choice is stored only after a successful launch, which is
                                // what lets onPurchasesUpdated finish the sale.
                                selectedProduct = PurchaseData(
                                    itemType,
                                    sku, bundleId,
                                    paymentFrequency,
                                    currency,
                                    price
                                )
                            } else {
                                EventBus.getDefault().post(SubscriptionError(responseCode.responseCode, responseCode.debugMessage))
                                DPLog.et(
                                    tag,
                                    "launchBillingFlow: ${responseCode.debugMessage}" +
                                            " responseCode: ${responseCode.responseCode}"
                                )
                            }
                        })
                    } else {
                        // The sku is already owned, so the existing purchase is sent to the server
                        // again instead of being bought a second time.
                        DPLog.dt(
                            tag,
                            "purchaseSubscription: start restoring subscription"
                        )
                        disposables?.add(
                            subscription(
                                PurchaseItem(
                                    itemType, bundleId, paymentFrequency,
                                    purchase.originalJson, purchase.signature,
                                    purchase.purchaseToken, purchase.developerPayload
                                )
                            ).subscribe({
                                DPLog.dt(tag, "purchaseSubscription: subscription == $it")
                            }, {
                                DPLog.et(tag, it, it.message)
                            })
                        )
                    }
                }, {
                    // Query errors reach the caller as an ERROR event carrying the throwable's
                    // message, or "error" when the message is null.
                    EventBus.getDefault().post(SubscriptionError(BillingClient.BillingResponseCode.ERROR, it.message ?: "error"))
                    DPLog.e(
                        "purchaseSubscriptionClick " +
                                it.message, it
                    )})
            )
        }
    }

    /**
     * The async sku query runs when the Observable is subscribed and only if connected at that
     * moment. It emits one list, empty when the client returns null, and then completes.
     */
    internal fun getSkuDetails(
        skuType: String,
        skuList: List<String>
    ): Observable<List<SkuDetails>> =
        Observable.create { emitter ->
            if (isConnected) {
                val params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skuList)
                    .build()
                billingClient.querySkuDetailsAsync(params) { _, list ->
                    emitter.onNext(list ?: emptyList())
                    emitter.onComplete()
                }
            }
        }

    /**
     * Reads the client's purchases for one type synchronously on subscription, emits them once
     * (empty when the list is null) and completes. The response code is only logged.
     */
    private fun queryPurchase(skuType: String): Observable<List<Purchase>> =
        Observable.create {
            val purchasesResult = billingClient.queryPurchases(skuType)
            DPLog.dt(tag,
                "queryPurchase ${purchasesResult.billingResult.responseCode} " +
                        "response code: ${purchasesResult.billingResult.responseCode}")
            it.onNext(purchasesResult.purchasesList ?: emptyList())
            it.onComplete()
        }

    /**
     * The bundle id is passed as the developer id together with the sku details.
     */
    internal fun buildPurchaseParams(
        skuDetails: SkuDetails?,
        bundleId: String
    ) =
        BillingFlowParams.newBuilder().setDeveloperId(bundleId).setSkuDetails(skuDetails)
            .build()

    /**
     * Posts SubscriptionStarted, then parses originalJson into a JSON object so the server gets
     * the receipt as structured data next to its signature. Malformed JSON throws here, before any
     * Single is returned.
     */
    internal fun subscription(purchaseItem: PurchaseItem): Single<Boolean> {
        EventBus.getDefault().post(SubscriptionStarted())
        val receiptJson = JsonParser().parse(purchaseItem.originalJson).asJsonObject
        return sendReceipt(
            ReceiptRequest(
                purchaseItem.bundleId,
                purchaseItem.paymentFrequency,
                gatewayData = GatewayData(receiptJson, purchaseItem.signature)
            ),
            purchaseItem.itemType,
            purchaseItem.purchaseToken,
            purchaseItem.developerPayload
        )
    }

    private fun sendReceipt(
        receipt: ReceiptRequest,
        skuType: String,
        purchaseToken: String,
        developerPayload: String?
    ): Single<Boolean> {
        val eventBus = EventBus.getDefault()
        // The server call comes first, and only its success leads to consuming or acknowledging.
        // SubscriptionFinished(true) is posted on the main thread as soon as the server replies,
        // before the client call completes.
        return dataRepository.subscribe(receipt)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                eventBus.post(SubscriptionFinished(true))
                // One-time items are consumed so they can be bought again; subscriptions are
                // acknowledged instead.
                if (skuType == BillingClient.SkuType.INAPP) {
                    consumePurchase(purchaseToken, developerPayload)
                } else {
                    acknowledgePurchase(purchaseToken, developerPayload)
                }
            }
            .doOnError(Consumer {
                eventBus.post(SubscriptionFinished(false))
            })
    }

    /**
     * Emits true only for an OK response, so a failed acknowledge arrives as false rather than as
     * an error.
     */
    private fun acknowledgePurchase(
        purchaseToken: String,
        developerPayload: String?
    ) = Single.create<Boolean> { emitter ->
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .setDeveloperPayload(developerPayload)
            .build()
        billingClient.acknowledgePurchase(params) {
            DPLog.dt(
                tag,
                "acknowledgePurchase ${it.responseCode} response code: ${it.responseCode}"
            )
            emitter.onSuccess(it.responseCode == BillingClient.BillingResponseCode.OK)
        }
    }

    /**
     * Follows the same contract as acknowledgePurchase but uses consumeAsync; the token the
     * callback returns is ignored.
     */
    private fun consumePurchase(
        purchaseToken: String,
        developerPayload: String?
    ) = Single.create<Boolean> { emitter ->
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .setDeveloperPayload(developerPayload)
            .build()
        billingClient.consumeAsync(params) { result, _ ->
            DPLog.dt(
                tag,
                "consumePurchase ${result.responseCode} response code: ${result.responseCode}"
            )
            emitter.onSuccess(result.responseCode == BillingClient.BillingResponseCode.OK)
        }
    }


    /**
     * Any frequency other than FREQ_ONE_TIME, including unknown strings, maps to SUBS.
     */
    private fun getItemType(paymentFrequency: String) = if (Subscription.FREQ_ONE_TIME == paymentFrequency) {
        BillingClient.SkuType.INAPP
    } else {
        BillingClient.SkuType.SUBS
    }

    /**
     * Snapshot of the launched product, used to match the purchase and to log the purchase event;
     * price is in currency units, not micros.
     */
    internal data class PurchaseData(
        val itemType: String,
        val sku: String,
        val bundleId: String,
        val paymentFrequency: String,
        val currency: String,
        val price: Double
    )

    /**
     * Holds everything subscription needs to send a receipt and then settle the purchase;
     * developerPayload may be null.
     */
    internal data class PurchaseItem(
        val itemType: String,
        val bundleId: String,
        val paymentFrequency: String,
        val originalJson: String,
        val signature: String,
        val purchaseToken: String,
        val developerPayload: String?
    )
}
