/*
 * AppStateMonitor sends this to each observer: the app's new visibility together with the SDK
 * settings.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor

internal data class AppStateUpdate(val appState: AppStateMonitor.AppState, val settings: TormeraAds.Settings)
