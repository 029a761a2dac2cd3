/*
 * Holds a reconnection attempt's ConnectionState, status code and optional message.
 */
package io.tormera.sdk

data class ReconnectionResult(val result: ConnectionState, val statusCode: Int, val message: String?)
