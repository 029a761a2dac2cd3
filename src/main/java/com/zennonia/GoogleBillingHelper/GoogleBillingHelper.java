/*
 * Asks Google Play Billing for the user's billing country code and hands it to a caller-supplied
 * callback, which receives null on any failure. fetchRegionCode builds a new BillingClient and
 * starts its connection. Once setup reports OK, it requests the billing config, and the country
 * code is read from that config. Each call creates its own client and ends it after the config
 * response or a failed setup, so calls do not share a connection. The result arrives
 * asynchronously, so callers must wait for the callback rather than expect a return value.
 */
package com.zennonia.GoogleBillingHelper;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;

public class GoogleBillingHelper {

    private static final String TAG = "GoogleBillingHelper";

    // 定义回调接口
    public interface RegionCodeCallback {
        void onResult(String regionCode);
    }

    // 静态方法获取区域代码
    public static void fetchRegionCode(Activity activity, RegionCodeCallback callback) {
        Log.d(TAG, "开始获取区域代码...");

        Log.d(TAG, "创建 BillingClient 实例");
        // The builder is given pending-purchase support for one-time products and a no-op purchase
        // listener, since this client only reads the billing config and never buys anything.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        BillingClient billingClient = BillingClient.newBuilder(activity)
                .setListener((billingResult, purchases) -> {
                    // 这里我们不需要处理购买更新
                })
                .enablePendingPurchases(pendingPurchasesParams)
                .build();

        Log.d(TAG, "启动 Billing 服务连接...");
        // Setup is asynchronous; the config request can only be made from inside this listener
        // after the connection reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Billing 服务连接完成，响应码: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing 服务连接成功");
                    GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();

                    Log.d(TAG, "请求获取 Billing 配置...");
                    billingClient.getBillingConfigAsync(params, new BillingConfigResponseListener() {
                        @Override
                        public void onBillingConfigResponse(BillingResult result, BillingConfig config) {
                            Log.d(TAG, "收到 Billing 配置响应，响应码: " + result.getResponseCode());
                            // Both an OK response code and a non-null config are required.
                            // Otherwise the callback gets null, so a null result does not tell the
                            // caller which step failed.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && config != null) {
                                String countryCode = config.getCountryCode();
                                Log.i(TAG, "成功获取国家代码: " + countryCode);
                                callback.onResult(countryCode);
                            } else {
                                Log.e(TAG, "获取配置失败 - 响应码: " + result.getResponseCode() + ", config为null: " + (config == null));
                                callback.onResult(null);
                            }
                            Log.d(TAG, "关闭 Billing 连接");
                            // The connection is ended here, after the callback has run, whether or
                            // not the country code was read.
                            billingClient.endConnection();
                        }
                    });
                } else {
                    Log.e(TAG, "Billing 服务连接失败，响应码: " + billingResult.getResponseCode() +
                            ", 消息: " + billingResult.getDebugMessage());
                    callback.onResult(null);
                    Log.d(TAG, "关闭 Billing 连接");
                    billingClient.endConnection();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing 服务意外断开连接");
                // An unexpected service disconnect also reports null to the caller.
                callback.onResult(null);
            }
        });
    }
}
