/*
 * Loads an app's store details page into an off-screen WebView, reports whether it loaded within
 * four seconds, and then shows that same WebView full-screen in Compose. loadAd suspends until the
 * timeout, the page-finished callback, a matching page error or a WebView creation failure resumes
 * it. Each of these checks or sets currentState first, so an outcome that arrives after the state
 * has left LOADING does not resume the continuation again. renderAd expects a LOADED result,
 * because it reuses the stored webView and closes with INTERNAL_ERROR when there is none.
 * destroyWebView is the shared teardown, and resetState runs it on the main dispatcher.
 */
package io.tormera.sdk

import android.content.Context
import android.util.AndroidRuntimeException
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoogleAppSheetAd(private val logger: Logger, private val mainDispatcher: CoroutineDispatcher) : RenderableAd {
    /**
     * Goes IDLE → LOADING → LOADED or FAILED in loadAd, then to SHOWING in renderAd, and back to
     * IDLE on resetState; the callbacks read it to decide whether the continuation may still be
     * resumed.
     */
    private var currentState = AdState.IDLE

    override val state get() = currentState

    private var webView: WebView? = null
    private var timeoutTimer: CountdownTimer? = null

    override suspend fun loadAd(context: Context, config: AdConfig): AdState {
        return suspendCoroutine { continuation ->
            currentState = AdState.LOADING

            // Drops any WebView and timer left from an earlier load, so their callbacks and
            // timeout cannot act on this request.
            destroyWebView()

            // Fires after 4000 ms but fails the load only while still LOADING, so a late timeout
            // after LOADED or FAILED does nothing.
            val timer = CountdownTimer(4000L) {
                if (currentState == AdState.LOADING) {
                    currentState = AdState.FAILED

                    destroyWebView()

                    continuation.resume(currentState)
                }
            }

            timeoutTimer = timer

            try {
                val webView = WebView(context)
                webView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                webView.settings.javaScriptEnabled = false
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)

                        val target = url ?: return

                        // Finishes for any URL other than the view's original URL are ignored, so
                        // only the details page itself counts as loaded.
                        if (target != webView.originalUrl) {
                            return
                        }

                        // Prevents a second resume after a timeout or error has already moved the
                        // state away from LOADING.
                        if (currentState != AdState.LOADING) {
                            return
                        }

                        currentState = AdState.LOADED

                        timeoutTimer?.cancel()
                        timeoutTimer = null

                        continuation.resume(currentState)

                        // After LOADED is reported, this waits 500 ms on the main dispatcher,
                        // enables JavaScript and removes the last child of the second nav element.
                        // The view is then paused again unless renderAd has already set SHOWING.
                        CoroutineScope(mainDispatcher).launch {
                            view ?: return@launch
                            delay(500)
                            webView.settings.javaScriptEnabled = true
                            webView.loadUrl(wrapScript("document.getElementsByTagName(\"nav\")[1].lastChild.remove();"))
                            if (currentState != AdState.SHOWING) {
                                webView.onPause()
                            }
                        }
                    }

                    override fun onReceivedError(
                        view: WebView?,
                        request: WebResourceRequest?,
                        error: WebResourceError?
                    ) {
                        logger.e("onReceivedError - request = ${request?.url}, method - ${request?.method}")
                        logger.e("onReceivedError - error - [${error?.errorCode}] ${error?.description}")

                        super.onReceivedError(view, request, error)

                        // Errors that arrive after destroyWebView has cleared the field are
                        // ignored.
                        if (this@GoogleAppSheetAd.webView == null) return
                        if (request == null) return

                        val target = request.url?.toString() ?: return

                        if (target != webView.originalUrl) {
                            return
                        }

                        // ignore if already failed
                        val previousState = currentState

                        // A repeated error must not destroy the view again or resume a
                        // continuation that was already resumed.
                        if (previousState == AdState.FAILED) {
                            return
                        }

                        currentState = AdState.FAILED

                        destroyWebView()

                        // Only a failure during LOADING resumes loadAd; an error while LOADED or
                        // SHOWING just tears the view down, because the continuation has already
                        // been resumed.
                        if (previousState == AdState.LOADING) {
                            continuation.resume(currentState)
                        }
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        // Every navigation is cancelled by returning true, and only a request for
                        // the original URL is reloaded in place, so taps on other links do not
                        // move this view away from the page.
                        if (this@GoogleAppSheetAd.webView == null) {
                            return true
                        }

                        val target = request?.url?.toString() ?: return true

                        if (target == webView.originalUrl) {
                            webView.loadUrl(target)
                        }

                        return true
                    }
                }
                val urlToLoad = "https://play.google.com/store/apps/details?id=${config.appId}"

                webView.loadUrl(urlToLoad)

                // The timeout starts only once loading has begun; if WebView creation throws, the
                // timer is never started.
                timer.start()

                // Stored last, so the callbacks' null check on this field treats the view as live
                // only after setup is complete.
                this@GoogleAppSheetAd.webView = webView
            } catch (e: AndroidRuntimeException) {
                // webview may not be installed
                currentState = AdState.FAILED

                destroyWebView()

                // Resumes at once with FAILED, because no timer is running and no page callback
                // will fire.
                continuation.resume(currentState)
            }
        }
    }

    @Composable
    override fun renderAd(
        fullscreenUIManager: FullscreenUIManager,
        onClick: (ClickEvent) -> Unit,
        onClose: (CloseReason?) -> Unit
    ) {
        // Runs once when renderAd enters composition: it marks the ad SHOWING, resumes the paused
        // WebView, sets every video element to loop and play, and scrolls to the top.
        LaunchedEffect(Unit) {
            withContext(mainDispatcher) {
                webView?.let { v ->
                    currentState = AdState.SHOWING

                    v.onResume()
                    v.loadUrl(wrapScript("var videos = document.getElementsByTagName(\"video\");for (var i = 0; i < videos.length; i++) { " + "  videos[i].loop = true; videos[i].play();}"))
                    v.loadUrl(wrapScript("window.scrollTo(0,0);"))
                }
            }
        }

        FullscreenContainer(fullscreenUIManager, { onClose(null) }) {
            val context = LocalContext.current

            val webView = this@GoogleAppSheetAd.webView

            if (webView == null) {
                // Without a loaded view, the ad closes immediately with INTERNAL_ERROR.
                onClose(CloseReason.INTERNAL_ERROR)
            } else {
                val viewFactory = AppSheetViewFactory(context, webView, onClick)

                AndroidView(
                    factory = viewFactory,
                    modifier = Modifier.testTag("googleAppSheetView_TormeraAd")
                )
            }

            DisposableEffect(Unit, AppSheetDisposeEffect(this@GoogleAppSheetAd))
        }
    }

    override fun resetState() {
        // Runs on mainDispatcher because destroyWebView calls WebView methods, which Android
        // requires on the UI thread.
        CoroutineScope(mainDispatcher).launch {
            currentState = AdState.IDLE

            destroyWebView()
        }
    }

    /**
     * Cancels the timeout and, if a view exists, clears its touch listener, stops loading, pauses
     * it and destroys it. The field is nulled in every case, so later callbacks see no view and
     * repeated calls do nothing.
     */
    private fun destroyWebView() {
        timeoutTimer?.cancel()
        timeoutTimer = null

        val webView = this.webView

        if (webView != null) {
            webView.setOnTouchListener(null)
            webView.stopLoading()
            webView.onPause()
            webView.destroy()
        }

        this.webView = null
    }

    companion object {
        private fun wrapScript(script: String): String {
            // For example, "window.scrollTo(0,0);" becomes "javascript:(function() {
            // window.scrollTo(0,0); })()", which loadUrl runs inside the current page.
            return String.format("javascript:(function() { %s })()", script)
        }
    }
}
