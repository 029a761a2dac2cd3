package io.tormera.sdk.internal.monitor

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.tormera.sdk.AppStateUpdate
import io.tormera.sdk.TormeraAds

/**
 * Counts started activities: the first start sends FOREGROUND and the last stop BACKGROUND to the
 * observers. A stop of an activity started before registration is not counted.
 */
internal class AppStateMonitor(private val observers: List<(AppStateUpdate) -> Unit>) : Application.ActivityLifecycleCallbacks {
    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) send(AppState.Visibility.FOREGROUND)
    }

    override fun onActivityStopped(activity: Activity) {
        if (started > 0 && --started == 0) send(AppState.Visibility.BACKGROUND)
    }

    private fun send(visibility: AppState.Visibility) {
        val update = AppStateUpdate(AppState(visibility), TormeraAds.settings)
        observers.forEach { it(update) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    data class AppState(val visibility: Visibility) {
        enum class Visibility { FOREGROUND, BACKGROUND }
    }
}
