/*
 * Stores the SDK's state in SharedPreferences as JSON, one entry per StorageKey, written through
 * PrefsWriter and read with JsonHelper.gson into the key's valueType. Every read first runs
 * migrateKeys, which moves values found under unrecognised preference names onto SDK keys, so
 * getters see migrated data from the first call. Purchase, user context, usage and general data
 * fall back to empty objects, while usage stats and the manifest stay null when absent or
 * unreadable.
 */
package io.tormera.sdk

import android.content.SharedPreferences
import com.google.gson.JsonSyntaxException

class PrefsStorage(
    private val preferences: SharedPreferences,
    private val logger: Logger
) : SdkStorage {

    override fun getPurchaseData(): PurchaseStorageData = getValue(StorageKey.PURCHASE_STORAGE_KEY) ?: PurchaseStorageData()

    override fun getUserContext(): UserContextData? {
        return getValue(StorageKey.USER_CONTEXT_STORAGE_KEY) ?: UserContextData(mutableMapOf())
    }

    override fun getUsage(type: StorageType): StorageUsage? {
        return getValue(type.key) ?: StorageUsage(mutableSetOf())
    }

    override fun getUsageStat(): UsageStatData? {
        return getValue(StorageKey.USAGE_STAT_STORAGE_KEY)
    }

    override fun getGeneralData(): GeneralStorageData? {
        return getValue(StorageKey.GENERAL_STORAGE_KEY) ?: GeneralStorageData()
    }

    override fun getManifest(): ManifestRecord? {
        return getValue(StorageKey.MANIFEST_STORAGE_KEY)
    }

    override fun setUsage(type: StorageType, usage: StorageUsage) {
        putValue(type.key, usage)
    }

    override fun setUserContext(userContext: UserContextData) {
        putValue(StorageKey.USER_CONTEXT_STORAGE_KEY, userContext)
    }

    override fun setUsageStat(usageStat: UsageStatData) {
        putValue(StorageKey.USAGE_STAT_STORAGE_KEY, usageStat)
    }

    override fun setPurchaseData(purchaseStorageData: PurchaseStorageData) {
        putValue(StorageKey.PURCHASE_STORAGE_KEY, purchaseStorageData)
    }

    override fun setGeneralData(generalStorageData: GeneralStorageData) {
        putValue(StorageKey.GENERAL_STORAGE_KEY, generalStorageData)
    }

    /**
     * Unlike saveManifest, this always marks the signature as valid and keeps nothing from the
     * stored record.
     */
    override fun setManifest(manifest: Manifest) {
        putValue(StorageKey.MANIFEST_STORAGE_KEY, ManifestRecordFactory.create(manifest, true))
    }

    /**
     * Carries spauShowUrls over from the stored record. The signature flag is true only when a
     * record exists and its isSavedWithValidSignature is not false, so null counts as valid: with
     * no old record the flag is false, and with an old record whose flag is null it is true.
     */
    override fun saveManifest(manifest: Manifest) {
        val old = getManifest()
        val newData = manifest.copy(spauShowUrls = old?.data?.spauShowUrls)

        putValue(StorageKey.MANIFEST_STORAGE_KEY, ManifestRecordFactory.create(newData, old != null && old.isSavedWithValidSignature != false))
    }

    /**
     * Adding an id that is already present stores it twice, and remove drops only one occurrence,
     * so that id stays visible until it is hidden twice.
     */
    override fun setBannerVisible(bannerId: String, visible: Boolean) {
        val data: BannerStorageData? = getValue(StorageKey.BANNER_STORAGE_KEY)
        val visibleBanners = data?.bannerVisibilityList?.toMutableList() ?: mutableListOf()
        when (visible) {
            true -> visibleBanners.add(bannerId)
            else -> visibleBanners.remove(bannerId)
        }
        putValue(StorageKey.BANNER_STORAGE_KEY, BannerStorageData(visibleBanners))
    }

    override fun clearBanners() {
        putValue(StorageKey.BANNER_STORAGE_KEY, BannerStorageData(mutableListOf()))
    }

    override fun <T> putValue(key: StorageKey, value : T) {
        PrefsWriter.write(preferences, key, value)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getValue(key: StorageKey) : T? {
        // Runs on every read so that pending migrations finish before the key is looked up.
        migrateKeys()

        var result : T? = null

        val gson = JsonHelper.gson
        val valueType = key.valueType
        val keyName = key.keyName

        try {
            // A missing key gives a null string, which Gson turns into a null result; getString
            // throws ClassCastException when the entry is not a string.
            val json = preferences.getString(keyName, null)
            result = gson.fromJson(json, valueType) as T?
        } catch (e: ClassCastException) {
            // an unreadable stored value is treated as absent
        } catch (e : JsonSyntaxException) {
            // an unreadable stored value is treated as absent
        }
        return result
    }

    /**
     * For each key in order that is not yet set, the first foreign entry that parses to that key's
     * valueType is written under it and then deleted. Each SDK key takes at most one entry, and a
     * value that parses as several types goes to the earliest key in order.
     */
    private fun migrateKeys() {
        val allKeys = preferences.all.keys.toList()
        val sdkKeys = StorageKey.values().map { it.keyName }
        val otherKeys = allKeys.filter { !sdkKeys.contains(it) }

        if(otherKeys.isNotEmpty()) {
            logger.log("doing migration for $otherKeys")
            val order = listOf(
                StorageKey.USAGE_STAT_STORAGE_KEY,
                StorageKey.FULLSCREEN_AD_PICKER_STORAGE_KEY,
                StorageKey.BANNER_AD_PICKER_STORAGE_KEY,
                StorageKey.MANIFEST_STORAGE_KEY,
                StorageKey.COOKIE_STORAGE_KEY
            )

            val gson = JsonHelper.gson
            for (sdkKey in order) {
                // Re-read on each pass, because earlier passes write and remove entries.
                val keys = preferences.all.keys.toList()

                if (keys.contains(sdkKey.keyName)) continue

                val otherKeysFromCurrentPreferences = keys.filter { key ->
                    val sdkStorageKeys = StorageKey.values().map { it.keyName }
                    !sdkStorageKeys.contains(key)
                }

                if (otherKeysFromCurrentPreferences.isEmpty()) {
                    break
                }

                for (otherKey in otherKeysFromCurrentPreferences) {
                    val valueClazz = sdkKey.valueType
                    var value: Any? = null
                    try {
                        val json = preferences.getString(otherKey, null)
                        value = gson.fromJson(json, valueClazz)
                    } catch (e: ClassCastException) {
                        logger.error("migrateKeys - deserialize - $otherKey [${valueClazz.simpleName}] get class cast exception: ${e.message}")
                    } catch (e : JsonSyntaxException) {
                        logger.error("migrateKeys - deserialize - $otherKey [${valueClazz.simpleName}]  get json syntax exception: ${e.message}")
                    }

                    // An entry that fails to parse stays in place, so a later key in the order can
                    // try it.
                    if (value == null) continue

                    PrefsWriter.write(preferences, sdkKey, value)
                    preferences.edit().remove(otherKey).apply()
                    break
                }
            }
        }
    }

}
