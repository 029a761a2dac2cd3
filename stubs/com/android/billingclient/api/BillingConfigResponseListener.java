// Stand-in for Google Play Billing on a device without the Play Store (see BillingClient).
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
