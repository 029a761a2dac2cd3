/*
 * A stored manifest and whether it was saved with a valid signature; either may be null.
 */
package io.tormera.sdk

data class ManifestRecord(val data: Manifest?, val isSavedWithValidSignature: Boolean?) {
    fun manifest() = data
}
