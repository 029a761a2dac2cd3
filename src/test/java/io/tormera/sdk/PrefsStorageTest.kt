/*
 * Checks PrefsStorage against real SharedPreferences. The tests cover defaults for absent or
 * unreadable entries, round trips, and banner visibility. They also cover how saveManifest merges
 * with the stored record, how legacy keys move to SDK keys, and how PurchaseStateStore keeps the
 * shared identity in step with its manifest.
 */
package io.tormera.sdk

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsStorageTest {
    /**
     * The same preferences file name that TormeraAds.init opens, so the test reads and writes
     * where the SDK does.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tormera_sdk", Context.MODE_PRIVATE)
    private val storage = PrefsStorage(prefs, Logger())

    @After
    fun reset() = IdentityHolder.getInstance().reference.set(null)

    @Test
    fun valuesReadBackAsWrittenAndAbsentOrUnreadableOnesGiveDefaults() {
        // An absent user context reads as an empty map, and absent stats and manifest read as
        // null.
        assertEquals(UserContextData(mutableMapOf()), storage.getUserContext())
        assertNull(storage.getUsageStat())
        assertNull(storage.getManifest())

        storage.setUserContext(UserContextData(mutableMapOf("level" to "3")))
        storage.setUsage(StorageType.FULLSCREEN, StorageUsage(mutableSetOf("ad-1")))
        assertEquals(UserContextData(mutableMapOf("level" to "3")), storage.getUserContext())
        assertEquals(StorageUsage(mutableSetOf("ad-1")), storage.getUsage(StorageType.FULLSCREEN))
        // An absent usage entry reads as an empty set, not null.
        assertEquals(StorageUsage(mutableSetOf()), storage.getUsage(StorageType.BANNER))

        storage.setBannerVisible("b1", true)
        storage.setBannerVisible("b2", true)
        // Setting b1 invisible removes it and leaves b2: the list holds only the ids of visible
        // banners.
        storage.setBannerVisible("b1", false)
        assertEquals(BannerStorageData(listOf("b2")), storage.getValue<BannerStorageData>(StorageKey.BANNER_STORAGE_KEY))

        // Broken JSON, and an int where a string is expected, both fall back to the defaults
        // instead of throwing.
        prefs.edit().putString(StorageKey.USER_CONTEXT_STORAGE_KEY.keyName, "[broken")
            .putInt(StorageKey.USAGE_STAT_STORAGE_KEY.keyName, 5).commit()
        assertEquals(UserContextData(mutableMapOf()), storage.getUserContext())
        assertNull(storage.getUsageStat())
    }

    @Test
    fun saveManifestKeepsStoredShowUrlsAndIsValidOnlyAfterAValidRecord() {
        storage.saveManifest(Manifest(accountId = "a", spauShowUrls = listOf("new")))
        // No valid record is stored yet, so the new show urls are dropped and the record is
        // flagged false.
        assertEquals(ManifestRecord(Manifest(accountId = "a"), false), storage.getManifest())
        storage.saveManifest(Manifest(accountId = "b"))
        assertEquals(false, storage.getManifest()!!.isSavedWithValidSignature)

        storage.setManifest(Manifest(spauShowUrls = listOf("kept")))
        storage.saveManifest(Manifest(accountId = "c", spauShowUrls = listOf("new")))
        // After setManifest the stored record is valid, so saveManifest keeps the stored urls,
        // takes the new account id and stays flagged true.
        assertEquals(ManifestRecord(Manifest(accountId = "c", spauShowUrls = listOf("kept")), true), storage.getManifest())
    }

    @Test
    fun legacyKeysMoveToTheFirstAbsentTargetTheyParseAsAndSdkRecordsStay() {
        storage.setPurchaseData(PurchaseStorageData())
        storage.setUsage(StorageType.FULLSCREEN, StorageUsage(mutableSetOf("kept")))
        // These are written straight into the prefs after the storage was built, so the getUsage
        // read below is what moves them.
        prefs.edit().putString("old_usage", """{"usedIds":["legacy"]}""").putString("old_cookie", "session-1").commit()

        assertEquals(StorageUsage(mutableSetOf("kept")), storage.getUsage(StorageType.FULLSCREEN))
        val keys = prefs.all.keys
        assertEquals(
            setOf("tormera_purchase", "tormera_fullscreen_ad_picker", "tormera_usage_stat", "tormera_cookie"),
            keys,
        )
        assertEquals("session-1", storage.getValue<String>(StorageKey.COOKIE_STORAGE_KEY))
    }

    @Test
    fun purchaseStateFollowsTheStoredManifestAndLaterUpdates() {
        storage.setManifest(Manifest("account-1", Identity("account-1", "profile-1"), TokenInfo("token-1")))
        val store = PurchaseStateStore(ManifestRecordFactory(storage))
        // Built from the stored manifest, the store has data and copies the manifest's identity
        // into IdentityHolder.
        assertTrue(store.hasData)
        assertEquals("token-1", store.value?.tokenInfo()?.token())
        assertEquals(Identity("account-1", "profile-1"), IdentityHolder.getInstance().reference.get())

        // save replaces the identity held in IdentityHolder with the new manifest's identity.
        store.save(Manifest(identity = Identity("account-2")))
        assertEquals(Identity("account-2"), IdentityHolder.getInstance().reference.get())
        // update(null) empties the store and clears the shared identity.
        store.update(null)
        assertFalse(store.hasData)
        assertNull(IdentityHolder.getInstance().reference.get())
    }
}
