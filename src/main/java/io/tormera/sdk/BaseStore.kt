/*
 * Holds one nullable value of type T that only update can set; subclasses may override update to
 * react to each change.
 */
package io.tormera.sdk

open class BaseStore<T>(val config: StoreConfig) {
    var value: T? = null
        private set

    open fun update(value: T?) {
        this.value = value
    }

    interface Handler
}
