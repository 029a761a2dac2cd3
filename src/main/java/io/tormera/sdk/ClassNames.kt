/*
 * Gives a class's simple name, such as String for String::class.java.
 */
package io.tormera.sdk

object ClassNames {
    fun of(type: Class<*>): String = type.simpleName
}
