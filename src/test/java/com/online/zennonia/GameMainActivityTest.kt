/*
 * Launch helpers shared with the other tests, plus checks of the game app. The checks cover the
 * launcher's engine command line and the force-gles flag file, the app's label and icon, the
 * engine logger's tag, text and levels, and the billing region lookup on success and on two kinds
 * of connection failure.
 */
package com.online.zennonia

import android.app.Activity
import com.game.logger.UnityLogger
import com.zennonia.GoogleBillingHelper.GoogleBillingHelper
import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File

/** Starts the app as Android does: the launcher activity that the manifest names. */
fun launchGame(commandLine: String?): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    // The launch intent comes from the package manager, so the test goes through the launcher
    // entry; the command-line extra may be null.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("unity", commandLine)
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
    // setup drives the activity through create, start and resume, as a real launch would, and the
    // activity reads its intent extra along the way.
    return Robolectric.buildActivity(activityClass, intent).setup()
}

/**
 * createNewFile leaves an existing flag file untouched and returns false, so calling this twice is
 * harmless.
 */
fun putForceGlesFlag() = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "force_gles.flag").createNewFile()

@RunWith(RobolectricTestRunner::class)
class GameMainActivityTest {
    @After
    fun resetStore() = BillingClient.reset()

    @Test
    fun launcherStartsGameWithItsResourcesAndForcesGlesOnlyWithTheFlag() {
        assertEquals("-a", launchGame("-a").get().intent.getStringExtra("unity"))
        val app = RuntimeEnvironment.getApplication()
        assertEquals("Zennonia", app.applicationInfo.loadLabel(app.packageManager))
        assertEquals(R.mipmap.app_icon, app.applicationInfo.icon)

        putForceGlesFlag()
        // Once the flag file exists, the launch appends -force-gles to the given command line, or
        // uses it alone: -a becomes -a -force-gles and null becomes -force-gles.
        assertEquals("-a -force-gles", launchGame("-a").get().intent.getStringExtra("unity"))
        assertEquals("-force-gles", launchGame(null).get().intent.getStringExtra("unity"))
    }

    @Test
    fun unityLoggerWritesUnderUnityTagAndNullAsText() {
        UnityLogger.LogInfo("hello")
        // A null message is logged as the text null, not skipped.
        UnityLogger.LogError(null)
        val logs = ShadowLog.getLogsForTag("Unity")
        assertEquals(listOf("hello", "null"), logs.map { it.msg })
        // LogInfo and LogError map to the INFO and ERROR log levels respectively.
        assertEquals(listOf(android.util.Log.INFO, android.util.Log.ERROR), logs.map { it.type })
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun regionCodeIsTheStoreCountryOrNullWhenConnectingFails() {
        val activity = launchGame(null).get()
        val codes = mutableListOf<String?>()
        GoogleBillingHelper.fetchRegionCode(activity) { codes += it }
        // A failed setup makes the lookup answer null instead of a country.
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
        GoogleBillingHelper.fetchRegionCode(activity) { codes += it }
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK
        // With serviceDrops set, the lookup also answers null.
        BillingClient.serviceDrops = true
        GoogleBillingHelper.fetchRegionCode(activity) { codes += it }
        // One answer for each of the three calls, in order; under the de-rDE qualifier a
        // successful lookup gives DE.
        assertEquals(listOf("DE", null, null), codes)
    }
}
