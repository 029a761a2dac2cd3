/*
 * Holds a user's account and profile ids, both optional and null by default.
 */
package io.tormera.sdk

/**
 * Settings.identity returns Identity() when no identity is held.
 */
data class Identity(val accountId: String? = null, val profileId: String? = null)
