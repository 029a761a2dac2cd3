/*
 * Stored account data: account id, identity, token and show urls, with accessors for the first
 * three. TokenInfo wraps an optional token.
 */
package io.tormera.sdk

data class Manifest(
    val accountId: String? = null,
    val identity: Identity? = null,
    val tokenInfo: TokenInfo? = null,
    val spauShowUrls: List<String>? = null,
) {
    fun accountId() = accountId

    fun identity() = identity

    fun tokenInfo() = tokenInfo
}

data class TokenInfo(val token: String?) {
    fun token() = token
}
