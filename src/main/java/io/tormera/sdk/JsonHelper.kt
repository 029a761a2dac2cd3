/*
 * One shared Gson instance that turns stored values into JSON.
 */
package io.tormera.sdk

import com.google.gson.Gson

object JsonHelper {
    val gson: Gson = Gson()
}
