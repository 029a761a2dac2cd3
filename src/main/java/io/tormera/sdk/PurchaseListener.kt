/*
 * Receives each purchase update from billing: the result and the purchases, which may be null.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

fun interface PurchaseListener {
    fun onPurchases(result: BillingResult, purchases: List<Purchase>?)
}
