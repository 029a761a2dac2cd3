package io.tormera.sdk

/** Each SDK entry in SharedPreferences: its key name and the type its JSON value is read as. */
enum class StorageKey(val keyName: String, val valueType: Class<*>) {
    PURCHASE_STORAGE_KEY("tormera_purchase", PurchaseStorageData::class.java),
    USER_CONTEXT_STORAGE_KEY("tormera_user_context", UserContextData::class.java),
    USAGE_STAT_STORAGE_KEY("tormera_usage_stat", UsageStatData::class.java),
    GENERAL_STORAGE_KEY("tormera_general", GeneralStorageData::class.java),
    MANIFEST_STORAGE_KEY("tormera_manifest", ManifestRecord::class.java),
    BANNER_STORAGE_KEY("tormera_banner", BannerStorageData::class.java),
    FULLSCREEN_AD_PICKER_STORAGE_KEY("tormera_fullscreen_ad_picker", StorageUsage::class.java),
    BANNER_AD_PICKER_STORAGE_KEY("tormera_banner_ad_picker", StorageUsage::class.java),
    COOKIE_STORAGE_KEY("tormera_cookie", String::class.java),
}
