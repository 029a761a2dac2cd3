// Stand-in for Jetpack Compose's runtime (a renderer, not rebuilt): a @Composable function is a plain
// call that ComposeView.setContent makes once inside a Composition. Effects run in that composition:
// no recomposition, no drawing of its own.
package androidx.compose.runtime

import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.PROPERTY_GETTER)
annotation class Composable

class Composition(val root: ViewGroup) {
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    internal val disposers = mutableListOf<() -> Unit>()

    fun dispose() {
        scope.cancel()
        disposers.forEach { it() }
        disposers.clear()
    }

    companion object {
        var current: Composition? = null
    }
}

class DisposableEffectResult internal constructor(internal val dispose: () -> Unit)

class DisposableEffectScope {
    fun onDispose(onDisposeEffect: () -> Unit) = DisposableEffectResult(onDisposeEffect)
}

/** Runs the block on the main thread in a scope that disposing the composition cancels. */
@Composable
fun LaunchedEffect(key1: Any?, block: suspend CoroutineScope.() -> Unit) {
    Composition.current!!.scope.launch(block = block)
}

/** Runs the effect at once, and its onDispose when the composition is disposed. */
@Composable
fun DisposableEffect(key1: Any?, effect: DisposableEffectScope.() -> DisposableEffectResult) {
    Composition.current!!.disposers += DisposableEffectScope().effect().dispose
}
