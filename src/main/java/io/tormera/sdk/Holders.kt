/*
 * AtomicReference slots for identity, token and account id, read and swapped without locks;
 * IdentityHolder is one shared instance.
 */
package io.tormera.sdk

import java.util.concurrent.atomic.AtomicReference

class IdentityHolder private constructor() {
    val reference = AtomicReference<Identity?>()

    companion object {
        private val instance = IdentityHolder()

        fun getInstance() = instance
    }
}

class TokenHolder {
    val reference = AtomicReference<String?>()
}

class AccountHolder {
    val reference = AtomicReference<String?>()
}
