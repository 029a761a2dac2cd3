/*
 * Coroutine helpers for billing callbacks: a resume that ignores late results, and an error answer
 * for a purchase query.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Resumes only while the continuation is active, so a late second result is dropped. */
fun <T> CancellableContinuation<T>.resumeSafely(value: T) {
    if (isActive) resume(value)
}

internal fun failNotInitialized(continuation: CancellableContinuation<BillingOutcome<Purchase>>) {
    // Builds an ERROR result with a debug message and resumes with an empty list, so the caller
    // reads a failed BillingOutcome instead of staying suspended.
    val result = BillingResult.newBuilder()
        .setResponseCode(BillingClient.BillingResponseCode.ERROR)
        .setDebugMessage("Client not initialized")
        .build()
    continuation.resumeSafely(BillingOutcome(result, emptyList()))
}
