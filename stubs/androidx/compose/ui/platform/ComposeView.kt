// Stand-in for Jetpack Compose's ComposeView, LocalContext and testTag: setContent runs the content
// once in a new Composition whose views are this view's children; disposing ends the composition.
package androidx.compose.ui.platform

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.ui.Modifier

class ComposeView(context: Context) : FrameLayout(context) {
    private var composition: Composition? = null

    fun setContent(content: @Composable () -> Unit) {
        disposeComposition()
        val outer = Composition.current
        Composition.current = Composition(this).also { composition = it }
        try {
            content()
        } finally {
            Composition.current = outer
        }
    }

    fun disposeComposition() {
        composition?.dispose()
        composition = null
        removeAllViews()
    }
}

object LocalContext {
    val current: Context @Composable get() = Composition.current!!.root.context
}

fun Modifier.testTag(tag: String): Modifier = object : Modifier {
    override val testTag = tag
}
