/*
 * Why an ad closed abnormally; a normal close passes null instead.
 */
package io.tormera.sdk

enum class CloseReason {
    INTERNAL_ERROR,
}
