/*
 * Sealed exceptions whose message is free text, a numeric code as a string, or a reason
 * description with an optional ": detail" suffix.
 */
package io.tormera.sdk

sealed class BillingException(
    override val message: String,
) : Exception(message) {
    class MessageBillingException(message: String) : BillingException(message)
    class CodeBillingException(code: Int) : BillingException(code.toString())
    class ReasonBillingException(reason: ReasonCode, message: String?) : BillingException(reason.description() + (message?.let { ": $it" } ?: ""))
}
