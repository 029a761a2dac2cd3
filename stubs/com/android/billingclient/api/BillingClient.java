// Stand-in for Google Play Billing on a device without the Play Store: a local store on the device.
// It connects, and its country code is the device locale's. Its catalogue and its purchases start
// empty (unpaid); only a test's own call adds products or purchases (addProduct, addPurchase) or
// makes connecting fail (setupResponseCode) or the service drop (serviceDrops). Queries answer from
// that state by product id and type. A purchase flow takes no payment: it logs what the purchase
// screen would show and ends USER_CANCELED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    private static final String TAG = "BillingClient";
    /**
     * These lists are static, so every client built in the process sees the same products and
     * purchases until reset, unlike the real client.
     */
    private static final List<ProductDetails> catalogue = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    public static int setupResponseCode = BillingResponseCode.OK;
    public static boolean serviceDrops;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static ProductDetails addProduct(String productId, String productType) {
        ProductDetails details = new ProductDetails(productId, productType);
        catalogue.add(details);
        return details;
    }

    public static Purchase addPurchase(String productId, String productType) {
        Purchase purchase = new Purchase(productId, productType);
        purchases.add(purchase);
        return purchase;
    }

    public static void reset() {
        catalogue.clear();
        purchases.clear();
        setupResponseCode = BillingResponseCode.OK;
        serviceDrops = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Calls the state listener before returning, using the static switches as they are at that
     * moment; the real client reports setup asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        if (serviceDrops) {
            connected = false;
            stateListener.onBillingServiceDisconnected();
            return;
        }
        connected = setupResponseCode == BillingResponseCode.OK;
        stateListener.onBillingSetupFinished(result(setupResponseCode));
    }

    public void endConnection() {
        connected = false;
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        configListener.onBillingConfigResponse(status(), connected ? new BillingConfig(country) : null);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            for (ProductDetails details : catalogue) {
                if (connected && details.getProductId().equals(product.productId)
                        && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        detailsListener.onProductDetailsResponse(status(), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(status(), owned(params.productType));
    }

    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : owned(productType)) {
            records.add(new PurchaseHistoryRecord(purchase.getProducts().get(0)));
        }
        historyListener.onPurchaseHistoryResponse(status(), records);
    }

    /**
     * The activity is never used and no screen opens, whereas the real client starts its purchase
     * screen over it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return status();
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        if (!catalogue.contains(item.productDetails)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        Log.i(TAG, "Purchase screen: product=" + item.productDetails.getProductId() + ", offerToken=" + item.offerToken
                + ", obfuscatedAccountId=" + params.obfuscatedAccountId + ", obfuscatedProfileId=" + params.obfuscatedProfileId);
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        return result(BillingResponseCode.OK);
    }

    private List<Purchase> owned(String productType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (connected && purchase.productType.equals(productType)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    private BillingResult status() {
        return result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignores its argument and records nothing; the real builder's build throws
         * IllegalArgumentException when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int NETWORK_ERROR = 12;
    }
}
