/*
 * Wraps a Play Billing client whose billingClient and billingQueryService fields are assigned from
 * outside. Product details and purchase history go through the query service, while purchase
 * queries and the purchase flow call the client directly, and each path has its own handling when
 * its field is unset. Purchase updates from the library are forwarded to the listener on a new
 * coroutine on ioDispatcher. reconnect suspends until the client's connection callback answers and
 * passes each result to the caller's block, and maybeRetryConnection schedules backoff retries,
 * with retryCount and reconnecting carried across these attempts.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class BillingManager internal constructor(
    private val context: Context,
    private val breathMonitor: BreathMonitor,
    private val listener: PurchaseListener,
    private val analytics: Analytics,
    private val logger: Logger,
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : PurchasesUpdatedListener {
    /**
     * Caps scheduled retries per failure streak; retryCount goes back to 0 once a result is not
     * retryable or the cap is reached, and reconnecting is set true when a retry is scheduled and
     * false on every other outcome.
     */
    private val maxRetries = 3
    private val retryCount = AtomicInteger(0)
    private val reconnecting = AtomicBoolean(false)

    /**
     * Both start null and must be assigned before use; the methods read them at call time rather
     * than caching them.
     */
    var billingClient: BillingClient? = null
    var billingQueryService: BillingQueryService? = null
    var billingRequestHandler: BaseStore.Handler? = null

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // The callback arrives on the library's thread; the listener runs in a new, unretained
        // scope on ioDispatcher, so nothing here cancels or awaits it.
        CoroutineScope(ioDispatcher).launch {
            listener.onPurchases(result, purchases)
        }
    }

    //region Exposed methods
    suspend fun queryProductDetails(skus: List<ProductItem>): BillingOutcome<ProductDetails> {
        // Each ProductItem becomes one Product entry with its id and its type mapped by
        // toGoogleType.
        val productDetails = skus.map { sku ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku.getId())
                .setProductType(sku.getType().toGoogleType())
                .build()
        }

        val queryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productDetails)
            .build()

        // Throws instead of returning a failed outcome when the query service is unset.
        return billingQueryService?.queryProductDetails(skus, queryParams) ?: throw BillingException.MessageBillingException("Client not initialized")
    }

    fun launchBillingFlow(activity: Activity, productDetails: ProductDetails, offerToken: String?): BillingResult {
        val client = billingClient ?: throw BillingException.MessageBillingException("Client not initialized")
        val productDetailsParams = ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .apply { if (productDetails.productType == BillingClient.ProductType.SUBS && offerToken != null) setOfferToken(offerToken) }
            .build()

        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .apply {
                // Account and profile ids come from the global TormeraAds identity, and each null
                // one is left unset on the params.
                val profile = TormeraAds.settings.identity
                profile.accountId?.let { setObfuscatedAccountId(it) }
                profile.profileId?.let { setObfuscatedProfileId(it) }
            }
            .build()

        // This is only the library's immediate launch result; the purchase itself is reported
        // later through onPurchasesUpdated.
        return client.launchBillingFlow(activity, flowParams)
    }

    suspend fun reconnect(
        block: suspend (ReconnectionResult) -> Unit,
    ): ReconnectionResult {
        // Suspends until one path resumes: -34 when no client is set, -35 when startConnection
        // throws, -33 when the service disconnects, or the library's own response code once setup
        // finishes.
        return suspendCancellableCoroutine { continuation ->
            logger.d("reconnect - attempt = ${retryCount.get()}")
            try {
                val client = billingClient
                if (client == null) {
                    reconnecting.set(false)
                    continuation.resumeSafely(
                        ReconnectionResult(
                            ConnectionState.ON_CONNECTION_FAILED,
                            -34,
                            "Client not initialized"
                        )
                    )
                } else {
                    client.startConnection(object : BillingClientStateListener {
                        override fun onBillingServiceDisconnected() {
                            CoroutineScope(ioDispatcher).launch {
                                val result = ReconnectionResult(
                                    ConnectionState.ON_CONNECTION_FAILED,
                                    -33,
                                    "Billing service disconnected"
                                )
                                // Here the retry is scheduled before block runs, whereas after
                                // setup block runs first; in both cases the continuation resumes
                                // last, with this attempt's result.
                                maybeRetryConnection(result, block)
                                block(result)
                                continuation.resumeSafely(result)
                            }
                        }

                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            CoroutineScope(ioDispatcher).launch {
                                logger.d("reconnect - onBillingSetupFinished = $billingResult")

                                // Only OK maps to ON_CONNECTED; any other code is a failure that
                                // keeps the raw code and debug message.
                                val result = ReconnectionResult(
                                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) ConnectionState.ON_CONNECTED else ConnectionState.ON_CONNECTION_FAILED,
                                    billingResult.responseCode,
                                    billingResult.debugMessage
                                )
                                block(result)
                                // An OK result is not retryable, so this also resets retryCount to
                                // 0 after a successful reconnect.
                                maybeRetryConnection(result, block)
                                continuation.resumeSafely(result)
                            }
                        }
                    })
                }
            } catch (ex: Exception) {
                reconnecting.set(false)
                // A throwing startConnection is tracked as purchase_client_failed, with an empty
                // detailed_reason when the exception has no message.
                analytics.track(
                    AnalyticsEvent(
                        "purchase_client_failed",
                        mapOf("reason" to "failed_to_connect", "detailed_reason" to (ex.message ?: "")),
                    )
                )
                continuation.resumeSafely(
                    ReconnectionResult(
                        ConnectionState.ON_CONNECTION_FAILED,
                        -35,
                        "Client error: ${ex.message}"
                    )
                )
            }
        }
    }

    suspend fun queryPurchases(productType: ProductType): BillingOutcome<Purchase> {
        return suspendCancellableCoroutine { continuation ->
            val queryParams = QueryPurchasesParams.newBuilder().setProductType(productType.toGoogleType()).build()
            val client = billingClient

            if (client == null) {
                // With no client, the continuation is handed to failNotInitialized instead of
                // running a query.
                failNotInitialized(continuation)
            } else {
                client.queryPurchasesAsync(queryParams, object : PurchasesResponseListener {
                    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
                        // The library's result and purchase list are wrapped together as the
                        // outcome.
                        continuation.resumeSafely(BillingOutcome(billingResult, purchases))
                    }
                })
            }
        }
    }

    suspend fun queryPurchaseHistory(productType: ProductType): BillingOutcome<PurchaseHistoryRecord> {
        // Delegates to the query service and throws when it is unset, like queryProductDetails.
        return billingQueryService?.queryPurchaseHistory(productType) ?: throw BillingException.MessageBillingException("Client not initialized")
    }
    //endregion

    //region Private methods
    private fun maybeRetryConnection(
        result: ReconnectionResult,
        block: suspend (ReconnectionResult) -> Unit,
    ) {
        logger.d("maybeRetryBillingServiceConnectionAsync - result = $result")

        val isRetryable = listOf(
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.NETWORK_ERROR,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.ERROR,
            // SDK's own code for a lost billing service connection
            -33
        ).contains(result.statusCode)
        val canRetry = retryCount.get() < maxRetries

        // A non-retryable result, such as OK, ends the streak, and so does reaching the cap.
        if (!isRetryable) {
            retryCount.set(0)
            reconnecting.set(false)
        } else if (!canRetry) {
            retryCount.set(0)
            reconnecting.set(false)
        } else {
            reconnecting.set(true)
            val retry = retryCount.incrementAndGet()

            CoroutineScope(ioDispatcher).launch {
                // Quadratic backoff: retries 1, 2 and 3 wait 1 s, 4 s and 9 s; a fourth failure
                // finds retryCount at 3, resets it to 0 and stops.
                delay((retry * retry * 1_000L).toDuration(DurationUnit.MILLISECONDS))
                // The result of this retried call is dropped, so block is the only way callers see
                // retried attempts.
                reconnect(block)
            }
        }
    }
    //endregion
}
