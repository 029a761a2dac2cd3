/*
 * Runs one end-to-end pass under Robolectric and prints each result instead of asserting. The pass
 * launches the game, writes an engine log line and looks up the region, then initialises SDK
 * billing and queries purchases, and finally loads the app-sheet ad, shows it full screen and
 * closes it with back.
 */
package com.online.zennonia

import android.os.Looper
import com.game.logger.UnityLogger
import com.zennonia.GoogleBillingHelper.GoogleBillingHelper
import io.tormera.sdk.AdConfig
import io.tormera.sdk.FullscreenUIManager
import io.tormera.sdk.GoogleAppSheetAd
import io.tormera.sdk.Logger
import io.tormera.sdk.ProductType
import io.tormera.sdk.TormeraAds
import io.tormera.sdk.adWebView
import io.tormera.sdk.awaitConnections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The README's start, not named like a test: starts the app as Android does and prints the engine's
 * command line, then does once what the game's scripts do and prints what comes back.
 * `mvn -q test -Dtest=AppStart [-DforceGles=true] [-Dunity="<command line>"]`
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // Only the exact text true writes the flag file before launch, which appends -force-gles
        // to the engine command line.
        if (System.getProperty("forceGles") == "true") putForceGlesFlag()
        // With no unity property, launchGame receives a null command line and the launch still
        // works.
        val activity = launchGame(System.getProperty("unity")).get()
        println("Engine command line: ${activity.intent.getStringExtra("unity")}")

        UnityLogger.LogInfo("Hello from the game's scripts")
        // Reads the newest entry under the engine's log tag, which the call above has just
        // written.
        println("Unity log: ${ShadowLog.getLogsForTag("Unity").last().msg}")
        // The callback receives the store's region code, or null when connecting to billing fails.
        GoogleBillingHelper.fetchRegionCode(activity) { println("Region code: $it") }

        TormeraAds.init(activity) { result, purchases -> println("Purchase update: $result $purchases") }
        awaitConnections(1)
        // init has set billingManager, so the !! holds here; runBlocking waits for the suspend
        // purchase query.
        val purchases = runBlocking { TormeraAds.billingManager!!.queryPurchases(ProductType.INAPP) }
        println("Purchases: ${purchases.billingResult}, ${purchases.list.size} owned")

        val ad = GoogleAppSheetAd(Logger(), Dispatchers.Main)
        // Unconfined runs loadAd on this thread up to its first suspension, so the ad's WebView
        // exists before adWebView reads it.
        val state = CoroutineScope(Dispatchers.Unconfined).async { ad.loadAd(activity, AdConfig(activity.packageName)) }
        val page = shadowOf(adWebView(ad))
        page.webViewClient.onPageFinished(adWebView(ad), page.lastLoadedUrl)
        // getCompleted throws unless finishing the page has already completed the load, so this
        // prints LOADED or fails loudly.
        println("App-sheet ad: ${state.getCompleted()}")
        FullscreenUIManager(activity).show(ad, { println("App-sheet ad tapped") }) { println("App-sheet ad closed: $it") }
        // Idling the main looper runs the dialog's composition, which puts the ad on screen and
        // moves its state to SHOWING.
        shadowOf(Looper.getMainLooper()).idle()
        println("App-sheet ad: ${ad.state}, view ${adWebView(ad)?.tag}")
        // Back cancels the dialog, which closes the ad; the second idle lets disposal reset the ad
        // to IDLE.
        ShadowDialog.getLatestDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        println("App-sheet ad: ${ad.state}")
    }
}
