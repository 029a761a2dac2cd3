/*
 * Holds the Manifest loaded at construction and, on every save or update, mirrors its account id,
 * identity and token into holder references and records whether data is present.
 */
package io.tormera.sdk

internal class PurchaseStateStore(storage: ManifestRecordFactory) : BaseStore<Manifest>(
    StoreConfig(ClassNames.of(PurchaseStateStore::class.java)),
), StateStore {

    internal var hasData: Boolean = false

    private val identityHolder = IdentityHolder.getInstance()
    private val tokenHolder = TokenHolder()
    private val accountHolder = AccountHolder()

    /**
     * Runs after the holder fields are initialized, since Kotlin runs initializers in order; a
     * missing record passes null, clearing the holders and leaving hasData false.
     */
    init {
        val record = storage.loadRecord()
        update(record?.manifest())
    }

    override fun save(data: Manifest) {
        cacheFields(data)
        super.update(data)
    }

    override fun update(manifest: Manifest?) {
        cacheFields(manifest)
        super.update(manifest)
    }

    private fun cacheFields(manifest: Manifest?) {
        accountHolder.reference.set(manifest?.accountId())
        identityHolder.reference.set(manifest?.identity())
        tokenHolder.reference.set(manifest?.tokenInfo()?.token())

        hasData = manifest != null
    }
}
