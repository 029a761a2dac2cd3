/*
 * Persisted SDK state: getters and setters for purchase data, user context, per-type ad usage,
 * usage stats, general data and the manifest, plus banner visibility and generic access by
 * StorageKey. Most getters are nullable. There are two manifest writers: setManifest stores a
 * manifest, and saveManifest stores one against what is already stored.
 */
package io.tormera.sdk

interface SdkStorage {
    fun getPurchaseData(): PurchaseStorageData
    fun getUserContext(): UserContextData?
    fun getUsage(type: StorageType): StorageUsage?
    fun getUsageStat(): UsageStatData?
    fun getGeneralData(): GeneralStorageData?
    fun getManifest(): ManifestRecord?
    fun setUsage(type: StorageType, usage: StorageUsage)
    fun setUserContext(userContext: UserContextData)
    fun setUsageStat(usageStat: UsageStatData)
    fun setPurchaseData(purchaseStorageData: PurchaseStorageData)
    fun setGeneralData(generalStorageData: GeneralStorageData)
    fun setManifest(manifest: Manifest)
    fun saveManifest(manifest: Manifest)
    fun setBannerVisible(bannerId: String, visible: Boolean)
    fun clearBanners()
    fun <T> putValue(key: StorageKey, value: T)
    fun <T> getValue(key: StorageKey): T?
}
