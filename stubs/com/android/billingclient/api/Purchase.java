// Stand-in for Google Play Billing on a device without the Play Store (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String productId;
    final String productType;

    Purchase(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public List<String> getProducts() {
        return List.of(productId);
    }
}
