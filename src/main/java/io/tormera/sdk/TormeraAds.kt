package io.tormera.sdk

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object TormeraAds {
    val settings = Settings()

    /** The billing of the last init, for the game to query and purchase through. */
    var billingManager: BillingManager? = null
        private set

    /**
     * Loads the stored purchase state, builds the billing client, connects it once and reconnects
     * whenever the app comes to the foreground.
     */
    fun init(activity: Activity, purchaseListener: PurchaseListener) {
        val logger = Logger()
        val storage = PrefsStorage(activity.getSharedPreferences("tormera_sdk", Context.MODE_PRIVATE), logger)
        PurchaseStateStore(ManifestRecordFactory(storage))

        val manager = BillingManager(activity, BreathMonitor(), purchaseListener, Analytics(logger), logger)
        val client = BillingClient.newBuilder(activity)
            .setListener(manager)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        manager.billingClient = client
        manager.billingQueryService = BillingQueryService(client)
        billingManager = manager

        val onReconnect: suspend (ReconnectionResult) -> Unit = { logger.d("billing connection - $it") }
        CoroutineScope(manager.ioDispatcher).launch { manager.reconnect(onReconnect) }
        activity.application.registerActivityLifecycleCallbacks(AppStateMonitor(listOf(AppForegroundObserver(manager, onReconnect))))
    }

    class Settings internal constructor() {
        /** Whether coming to the foreground reconnects billing. */
        var enabled = true

        val identity: Identity get() = IdentityHolder.getInstance().reference.get() ?: Identity()
    }
}
