// Stand-in for Jetpack Compose's AndroidView: adds the factory's view to the composition's view,
// with the modifier's test tag as the view's tag.
package androidx.compose.ui.viewinterop

import android.content.Context
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.ui.Modifier

@Composable
fun <T : View> AndroidView(factory: (Context) -> T, modifier: Modifier = Modifier) {
    val root = Composition.current!!.root
    root.addView(factory(root.context).apply { tag = modifier.testTag })
}
