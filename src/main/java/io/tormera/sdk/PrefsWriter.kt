/*
 * Stores any value as its Gson JSON string under the key's name, written to disk asynchronously by
 * apply.
 */
package io.tormera.sdk

import android.content.SharedPreferences

internal object PrefsWriter {
    fun write(preferences: SharedPreferences, key: StorageKey, value: Any?) {
        preferences.edit().putString(key.keyName, JsonHelper.gson.toJson(value)).apply()
    }
}
