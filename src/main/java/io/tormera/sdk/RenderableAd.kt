/*
 * An ad that loads to an AdState, renders in Compose while reporting taps and its close, and can
 * be reset afterwards.
 */
package io.tormera.sdk

import android.content.Context
import androidx.compose.runtime.Composable

interface RenderableAd {
    val state: AdState

    suspend fun loadAd(context: Context, config: AdConfig): AdState

    @Composable
    fun renderAd(fullscreenUIManager: FullscreenUIManager, onClick: (ClickEvent) -> Unit, onClose: (CloseReason?) -> Unit)

    fun resetState()
}
