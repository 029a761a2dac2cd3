/*
 * The ad picker kinds, each tied to the StorageKey that holds its used ids.
 */
package io.tormera.sdk

enum class StorageType(val key: StorageKey) {
    FULLSCREEN(StorageKey.FULLSCREEN_AD_PICKER_STORAGE_KEY),
    BANNER(StorageKey.BANNER_AD_PICKER_STORAGE_KEY),
}
