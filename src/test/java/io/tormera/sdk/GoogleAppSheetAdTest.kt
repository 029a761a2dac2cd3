/*
 * Checks the app-sheet ad end to end. The ad loads the app's store page into a WebView and counts
 * as loaded when that page finishes. It fails on a page error or after four seconds of main-looper
 * time, and ignores other pages. Shown full screen, it reports taps, and it closes on back, reset
 * and with its WebView released.
 */
package io.tormera.sdk

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.webkit.WebView
import androidx.compose.ui.platform.ComposeView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The WebView that the ad is loading: a Robolectric WebView loads nothing, so its caller plays the page. */
fun adWebView(ad: GoogleAppSheetAd): WebView? =
    GoogleAppSheetAd::class.java.getDeclaredField("webView").apply { isAccessible = true }.get(ad) as WebView?

@RunWith(RobolectricTestRunner::class)
class GoogleAppSheetAdTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // Dispatchers.Main runs on Robolectric's main looper, so its work only happens when idle or
    // idleFor drives that looper.
    private val ad = GoogleAppSheetAd(Logger(), Dispatchers.Main)
    // The store page URL that a load for appId com.example.game must open.
    private val page = "https://play.google.com/store/apps/details?id=com.example.game"

    // Unconfined runs loadAd on the calling thread up to its first suspension, so the WebView
    // exists as soon as load returns.
    private fun load(): Deferred<AdState> = CoroutineScope(Dispatchers.Unconfined).async { ad.loadAd(activity, AdConfig("com.example.game")) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loadedStorePageIsShownFullScreenReportsTapsAndClosesOnBack() {
        val state = load()
        val webView = adWebView(ad)!!
        // The load requests the page URL built from the config's appId.
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageFinished(webView, page)
        // Finishing that exact URL completes the load with LOADED.
        assertEquals(AdState.LOADED, state.getCompleted())

        val clicks = mutableListOf<ClickEvent>()
        val closes = mutableListOf<CloseReason?>()
        FullscreenUIManager(activity).show(ad, { clicks += it }) { closes += it }
        // Idling lets the dialog's composition run, which places the WebView and marks the ad as
        // showing.
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(AdState.SHOWING, ad.state)
        assertEquals("googleAppSheetView_TormeraAd", webView.tag)
        // The WebView sits directly inside the dialog's ComposeView, and on show the page is
        // scrolled to the top through a javascript URL.
        assertEquals(webView, (webView.parent as ComposeView).getChildAt(0))
        assertEquals("javascript:(function() { window.scrollTo(0,0); })()", shadowOf(webView).lastLoadedUrl)

        // Each ACTION_UP counts as one click; the touch is still passed on to the WebView.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertEquals(1, clicks.size)

        // Back cancels the dialog, and the close arrives with a null reason; dismissal then
        // disposes the composition, which resets the ad.
        dialog.onBackPressed()
        idle()
        assertEquals(listOf(null), closes)
        assertFalse(dialog.isShowing)
        assertEquals(AdState.IDLE, ad.state)
        // The reset detaches the WebView from its parent and drops the ad's reference to it.
        assertNull(webView.parent)
        assertNull(adWebView(ad))
    }

    @Test
    fun loadFailsOnItsPageErrorOrAfterFourSecondsAndIgnoresOtherPages() {
        val state = load()
        val webView = adWebView(ad)!!
        val client = shadowOf(webView).webViewClient
        // A finished page other than the store page leaves the load pending.
        client.onPageFinished(webView, "https://example.com/other")
        assertFalse(state.isCompleted)
        // Four seconds of main-looper time end the still-pending load as FAILED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(AdState.FAILED, state.getCompleted())

        val second = load()
        val secondView = adWebView(ad)!!
        // A main-frame GET request for the store page itself.
        val request = object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(page)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A host-lookup error with a short description.
        val error = object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }
        shadowOf(secondView).webViewClient.onReceivedError(secondView, request, error)
        assertEquals(AdState.FAILED, second.getCompleted())
        // A failed load also drops the ad's WebView reference.
        assertNull(adWebView(ad))
    }

    @Test
    fun showingWithoutLoadedViewClosesWithInternalError() {
        val closes = mutableListOf<CloseReason?>()
        // Nothing was loaded, so the ad has no WebView to show.
        FullscreenUIManager(activity).show(ad, {}) { closes += it }
        idle()
        // The close reports INTERNAL_ERROR, and the dialog is already dismissed by then.
        assertEquals(listOf(CloseReason.INTERNAL_ERROR), closes)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
