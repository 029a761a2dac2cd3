/*
 * The SDK's product kinds; toGoogleType maps each one to the billing library's product-type
 * string.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient

enum class ProductType {
    INAPP,
    SUBS;

    fun toGoogleType(): String = when (this) {
        INAPP -> BillingClient.ProductType.INAPP
        SUBS -> BillingClient.ProductType.SUBS
    }
}
