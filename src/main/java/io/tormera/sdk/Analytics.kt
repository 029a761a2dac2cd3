/*
 * Tracks an event by writing its name and params as one debug log line through Logger.
 */
package io.tormera.sdk

data class AnalyticsEvent(val name: String, val params: Map<String, String>)

class Analytics(private val logger: Logger) {
    fun track(event: AnalyticsEvent) {
        logger.log("analytics - ${event.name} ${event.params}")
    }
}
