/*
 * A product id paired with whether it is a one-time product or a subscription.
 */
package io.tormera.sdk

class ProductItem(private val id: String, private val type: ProductType) {
    fun getId() = id

    fun getType() = type
}
