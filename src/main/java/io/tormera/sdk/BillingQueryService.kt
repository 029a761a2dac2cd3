/*
 * Turns the billing client's callback queries into suspend functions. Each call starts the async
 * query, then suspends until the client's listener resumes the coroutine with the result and list
 * wrapped in a BillingOutcome. resumeSafely drops an answer that arrives after the coroutine was
 * cancelled or already resumed, so a late callback cannot throw.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.suspendCancellableCoroutine

class BillingQueryService(private val client: BillingClient) {
    suspend fun queryProductDetails(skus: List<ProductItem>, params: QueryProductDetailsParams): BillingOutcome<ProductDetails> =
        suspendCancellableCoroutine { continuation ->
            client.queryProductDetailsAsync(params) { result, details -> continuation.resumeSafely(BillingOutcome(result, details)) }
        }

    suspend fun queryPurchaseHistory(productType: ProductType): BillingOutcome<PurchaseHistoryRecord> =
        suspendCancellableCoroutine { continuation ->
            client.queryPurchaseHistoryAsync(productType.toGoogleType()) { result, records -> continuation.resumeSafely(BillingOutcome(result, records)) }
        }
}
