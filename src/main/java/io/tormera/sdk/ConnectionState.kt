/*
 * The outcome of one billing connection attempt, read from each reconnection result.
 */
package io.tormera.sdk

enum class ConnectionState {
    ON_CONNECTED,
    ON_CONNECTION_FAILED,
}
