/*
 * Wraps a reason text, which description returns, as in exception messages like Timeout.
 */
package io.tormera.sdk

class ReasonCode(private val reason: String) {
    fun description() = reason
}
