/*
 * The lifecycle of a RenderableAd: idle, loading, loaded or failed, then showing while on screen.
 */
package io.tormera.sdk

enum class AdState {
    IDLE,
    LOADING,
    LOADED,
    FAILED,
    SHOWING,
}
