/*
 * Sends receipts to the backend for store purchases that the backend still reports as not
 * purchased. An empty purchase list stops the chain before any request. Otherwise the backend's
 * non-purchased subscriptions are fetched and purchases are matched by SKU to their product IDs.
 * One subscribe request is sent per match, and the outcome is only logged.
 */
package co.cytero.core.api.util

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.util.DPLog

import com.android.billingclient.api.Purchase

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class SendMissingPurchasesHelper(private val purchases: List<Purchase>, private val dataRepository: IDataRepository) {

    private var mIgnoredDisposable: Disposable? = null

    fun sendMissingData(){
        // Cancels an earlier run that is still in flight, so repeated calls never overlap.
        mIgnoredDisposable?.dispose()
        mIgnoredDisposable = Observable.fromCallable { purchases }
                .filter { !it.isEmpty() }
                .flatMap { dataRepository.getNonPurchasedSubscriptions(null).toObservable() }
                .flatMap { cyteroPurchases ->
                    // Google purchases whose product the backend still reports as not purchased
                    val missingPurchases = purchases
                            .filter { googlePurchase ->
                                cyteroPurchases.any {
                                    it.productId == googlePurchase.sku
                                }
                            }
                    // Under flatMap the requests may run at the same time, and the first failure
                    // ends the chain in the error logger.
                    Observable.fromIterable(missingPurchases).flatMap { dataRepository.subscribe(ReceiptRequest(it)).toObservable() }
                }
                .toList()
                .subscribe({
                    // Runs once, after every request has finished, because toList collects them
                    // all.
                    DPLog.d("Missing purchases sent")
                },{
                    DPLog.e(it)
                })
    }
}
