/*
 * Carries the appId that an ad load uses; the app-sheet ad opens that app's store page.
 */
package io.tormera.sdk

data class AdConfig(val appId: String)
