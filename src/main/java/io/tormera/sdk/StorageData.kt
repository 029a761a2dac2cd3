package io.tormera.sdk

class PurchaseStorageData

class UsageStatData

class GeneralStorageData

data class UserContextData(val values: MutableMap<String, String>)

/** The ids that an ad picker has used. */
data class StorageUsage(val usedIds: MutableSet<String>)

data class BannerStorageData(val bannerVisibilityList: List<String>)
