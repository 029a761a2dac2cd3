package io.tormera.sdk

import androidx.compose.runtime.Composable

/** Shows the content; the Dialog's back press or cancel reaches onBack. */
@Composable
fun FullscreenContainer(fullscreenUIManager: FullscreenUIManager, onBack: () -> Unit, content: @Composable () -> Unit) {
    fullscreenUIManager.dialog?.setOnCancelListener { onBack() }
    content()
}
