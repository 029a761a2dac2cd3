/*
 * Names a store; BaseStore keeps it as its config.
 */
package io.tormera.sdk

data class StoreConfig(val name: String)
