/*
 * Reads the stored ManifestRecord through SdkStorage, and builds a new record from a manifest and
 * its signature flag.
 */
package io.tormera.sdk

class ManifestRecordFactory(private val storage: SdkStorage) {
    fun loadRecord(): ManifestRecord? = storage.getManifest()

    companion object {
        fun create(manifest: Manifest, isSavedWithValidSignature: Boolean) = ManifestRecord(manifest, isSavedWithValidSignature)
    }
}
