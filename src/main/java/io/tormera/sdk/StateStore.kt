/*
 * Persists a Manifest through its single save method.
 */
package io.tormera.sdk

interface StateStore {
    fun save(data: Manifest)
}
