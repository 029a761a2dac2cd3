package io.tormera.sdk

import android.app.Activity
import android.app.Dialog
import androidx.compose.ui.platform.ComposeView

/** Shows an ad full screen in a Dialog, which is dismissed, and its composition disposed, when the ad closes. */
class FullscreenUIManager(private val activity: Activity) {
    internal var dialog: Dialog? = null
        private set

    fun show(ad: RenderableAd, onClick: (ClickEvent) -> Unit, onClose: (CloseReason?) -> Unit) {
        val view = ComposeView(activity)
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        this.dialog = dialog
        dialog.setContentView(view)
        dialog.setOnDismissListener { view.disposeComposition() }
        dialog.show()
        view.setContent {
            ad.renderAd(this, onClick) { reason ->
                dialog.dismiss()
                onClose(reason)
            }
        }
    }
}
