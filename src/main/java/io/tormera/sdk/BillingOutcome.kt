/*
 * Pairs a billing result with the items its query returned, which may be an empty list.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingResult

data class BillingOutcome<T>(val billingResult: BillingResult, val list: List<T>)
