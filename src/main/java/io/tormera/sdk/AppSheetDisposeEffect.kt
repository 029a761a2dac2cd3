package io.tormera.sdk

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/** Resets the ad when its view leaves the screen. */
internal class AppSheetDisposeEffect(private val ad: RenderableAd) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope) = scope.onDispose { ad.resetState() }
}
