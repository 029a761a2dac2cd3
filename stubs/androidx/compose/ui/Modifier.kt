// Stand-in for Jetpack Compose's Modifier: it carries a test tag and nothing else.
package androidx.compose.ui

interface Modifier {
    val testTag: String? get() = null

    companion object : Modifier
}
