/*
 * Checks that TormeraAds.init picks up the identity saved in the "tormera_sdk" preferences and
 * passes it into purchase flows. It also checks that billing reconnects on each return to the
 * foreground only while settings.enabled is true. Connection attempts are counted from
 * "TormeraSdk" log lines starting "billing connection", and the purchase screen is read from the
 * billing stub's log.
 */
package io.tormera.sdk

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.online.zennonia.launchGame
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** How many billing connection attempts TormeraAds has reported so far. */
fun connections() = ShadowLog.getLogsForTag("TormeraSdk").count { it.msg.startsWith("billing connection") }

/** Waits for the connection attempts that run on the IO dispatcher. */
fun awaitConnections(count: Int) {
    val end = System.currentTimeMillis() + 5_000
    // Polls every 10 ms for up to 5 seconds and stops once the count is reached, so the assert
    // fails both when too few attempts arrive and when more arrive than expected.
    while (connections() < count && System.currentTimeMillis() < end) Thread.sleep(10)
    assertEquals(count, connections())
}

@RunWith(RobolectricTestRunner::class)
class TormeraAdsTest {
    @After
    fun reset() {
        BillingClient.reset()
        TormeraAds.settings.enabled = true
        IdentityHolder.getInstance().reference.set(null)
    }

    @Test
    fun initLoadsStoredIdentityIntoBillingAndReconnectsInForegroundWhenEnabled() {
        val controller = launchGame(null)
        val activity = controller.get()
        val prefs = activity.getSharedPreferences("tormera_sdk", Context.MODE_PRIVATE)
        PrefsStorage(prefs, Logger()).setManifest(Manifest(identity = Identity("account-1", "profile-1")))

        TormeraAds.init(activity) { _, _ -> }
        assertEquals(Identity("account-1", "profile-1"), TormeraAds.settings.identity)
        awaitConnections(1)
        val gems = BillingClient.addProduct("gems", BillingClient.ProductType.INAPP)
        TormeraAds.billingManager!!.launchBillingFlow(activity, gems, null)
        assertTrue(ShadowLog.getLogsForTag("BillingClient").single().msg.endsWith("obfuscatedAccountId=account-1, obfuscatedProfileId=profile-1"))

        TormeraAds.settings.enabled = false
        controller.pause().stop().restart().resume()
        // A fixed wait, since no new connection is expected here and polling would have no count
        // to stop at.
        Thread.sleep(300)
        assertEquals(1, connections())

        TormeraAds.settings.enabled = true
        controller.pause().stop().restart().resume()
        awaitConnections(2)
    }
}
