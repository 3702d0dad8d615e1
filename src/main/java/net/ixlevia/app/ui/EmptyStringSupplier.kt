/*
 * Stateless callback that supplies an empty string on every call.
 */
package net.ixlevia.app.ui

internal object EmptyStringSupplier : () -> String {
    override fun invoke(): String = ""
}
