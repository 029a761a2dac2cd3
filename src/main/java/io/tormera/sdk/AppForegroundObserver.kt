/*
 * Starts a billing reconnect whenever an update shows the app in the foreground with settings
 * enabled, launching host.reconnect(action) in a new scope on the host's IO dispatcher so the
 * caller is not blocked.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppForegroundObserver(
    private val host: BillingManager,
    private val action: suspend (ReconnectionResult) -> Unit
) : (AppStateUpdate) -> Unit {

    override fun invoke(update: AppStateUpdate) {
        if (update.appState.visibility == AppStateMonitor.AppState.Visibility.FOREGROUND) {
            if (update.settings.enabled) {
                CoroutineScope(host.ioDispatcher).launch {
                    host.reconnect(action)
                }
            }
        }
    }
}
