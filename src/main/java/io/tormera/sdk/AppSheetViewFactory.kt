package io.tormera.sdk

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView

/** Gives the loaded WebView, taken off any old parent, and reports each tap on it, letting the touch through. */
internal class AppSheetViewFactory(
    context: Context,
    private val webView: WebView,
    private val onClick: (ClickEvent) -> Unit,
) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) onClick(ClickEvent())
            false
        }
        return webView
    }
}
