/*
 * Checks BillingManager against BillingClient under Robolectric. The tests cover the reconnect
 * retry schedule on virtual time, product, purchase and history queries and their failure without
 * a client, billing flows that pass the identity and an offer token only for subscriptions while
 * reporting updates, and the text of a reason exception.
 */
package io.tormera.sdk

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Collects every result that the purchase listener given to the manager receives.
     */
    private val updates = mutableListOf<BillingResult>()

    /**
     * The dispatcher becomes the manager's coroutine dispatcher, so a StandardTestDispatcher puts
     * its retries on the test's virtual clock; withClient false leaves billingClient and
     * billingQueryService unset.
     */
    private fun manager(dispatcher: CoroutineDispatcher, withClient: Boolean = true) =
        BillingManager(activity, BreathMonitor(), { result, _ -> updates += result }, Analytics(Logger()), Logger(), dispatcher).apply {
            if (withClient) {
                // The manager is the client's purchase listener, so updates go from the client
                // through the manager to the listener that fills updates.
                billingClient = BillingClient.newBuilder(activity).setListener(this).build()
                billingQueryService = BillingQueryService(billingClient!!)
            }
        }

    @After
    fun reset() {
        BillingClient.reset()
        // IdentityHolder is one process-wide instance, so an identity set by one test is cleared
        // before the next.
        IdentityHolder.getInstance().reference.set(null)
    }

    @Test
    fun reconnectRetriesRetryableCodesAfterOneFourAndNineSecondsThenStartsAfresh() = runTest {
        val manager = manager(StandardTestDispatcher(testScheduler))
        BillingClient.setupResponseCode = BillingResponseCode.SERVICE_UNAVAILABLE
        // Runs twice to show that each reconnect call restarts the schedule from its own start,
        // not from where the last one ended.
        repeat(2) {
            val start = currentTime
            val attempts = mutableListOf<Long>()
            // reconnect returns the first attempt's status at once; the callback records each
            // attempt's offset from start in virtual milliseconds.
            assertEquals(BillingResponseCode.SERVICE_UNAVAILABLE, manager.reconnect { attempts += currentTime - start }.statusCode)
            advanceUntilIdle()
            // Offsets of 0, 1000, 5000 and 14000 ms mean gaps of 1, 4 and 9 seconds: four attempts
            // and then no more.
            assertEquals(listOf(0L, 1_000L, 5_000L, 14_000L), attempts)
        }

        BillingClient.setupResponseCode = BillingResponseCode.OK
        val attempts = mutableListOf<ReconnectionResult>()
        manager.reconnect { attempts += it }
        advanceUntilIdle()
        // A successful first attempt is reported once as ON_CONNECTED and schedules no retries.
        assertEquals(listOf(ConnectionState.ON_CONNECTED), attempts.map { it.result })

        // A manager without a client answers reconnect with status -34.
        assertEquals(-34, manager(StandardTestDispatcher(testScheduler), withClient = false).reconnect {}.statusCode)
    }

    @Test
    fun queriesAnswerFromTheStoreAndPurchasesWithoutClientFail() = runTest {
        val manager = manager(StandardTestDispatcher(testScheduler))
        manager.reconnect {}
        val gems = BillingClient.addProduct("gems", BillingClient.ProductType.INAPP)
        BillingClient.addProduct("vip", BillingClient.ProductType.SUBS)
        // vip is requested as INAPP but stored as SUBS, so only gems comes back: a match needs
        // both the type and the id.
        val items = listOf(ProductItem("gems", ProductType.INAPP), ProductItem("vip", ProductType.INAPP))
        assertEquals(listOf(gems), manager.queryProductDetails(items).list)

        assertTrue(manager.queryPurchases(ProductType.INAPP).list.isEmpty())
        val purchase = BillingClient.addPurchase("gems", BillingClient.ProductType.INAPP)
        assertEquals(listOf(purchase), manager.queryPurchases(ProductType.INAPP).list)
        // The gems purchase is INAPP, so a SUBS query finds nothing.
        assertTrue(manager.queryPurchases(ProductType.SUBS).list.isEmpty())
        // History returns a single record whose products list holds the purchased id.
        assertEquals(listOf("gems"), manager.queryPurchaseHistory(ProductType.INAPP).list.single().products)

        // Without a client, the query answers ERROR with an empty list instead of suspending.
        val failed = manager(StandardTestDispatcher(testScheduler), withClient = false).queryPurchases(ProductType.INAPP)
        assertEquals(BillingResponseCode.ERROR, failed.billingResult.responseCode)
        assertTrue(failed.list.isEmpty())
    }

    @Test
    fun billingFlowPassesIdentityAndOfferTokenOnlyForSubscriptionsAndReportsUpdates() = runTest {
        val manager = manager(StandardTestDispatcher(testScheduler))
        manager.reconnect {}
        IdentityHolder.getInstance().reference.set(Identity("account-1", "profile-1"))
        val vip = BillingClient.addProduct("vip", BillingClient.ProductType.SUBS)
        val gems = BillingClient.addProduct("gems", BillingClient.ProductType.INAPP)

        assertEquals(BillingResponseCode.OK, manager.launchBillingFlow(activity, vip, "offer-1").responseCode)
        // gems is INAPP, so its offer token offer-2 is not passed and is logged as null.
        manager.launchBillingFlow(activity, gems, "offer-2")
        advanceUntilIdle()
        assertEquals(
            listOf(
                "Purchase screen: product=vip, offerToken=offer-1, obfuscatedAccountId=account-1, obfuscatedProfileId=profile-1",
                "Purchase screen: product=gems, offerToken=null, obfuscatedAccountId=account-1, obfuscatedProfileId=profile-1",
            ),
            ShadowLog.getLogsForTag("BillingClient").map { it.msg },
        )
        // Each launched flow ends with a USER_CANCELED update reaching the purchase listener, two
        // in all.
        assertEquals(listOf(BillingResponseCode.USER_CANCELED, BillingResponseCode.USER_CANCELED), updates.map { it.responseCode })
    }

    @Test
    fun reasonExceptionMessageAddsTheMessageOnlyWhenGiven() {
        // With a message, the text is the reason, a colon and the message; with null, it is the
        // reason alone.
        assertEquals("Timeout: no answer", BillingException.ReasonBillingException(ReasonCode("Timeout"), "no answer").message)
        assertEquals("Timeout", BillingException.ReasonBillingException(ReasonCode("Timeout"), null).message)
    }
}
