/*
 * Singleton implementing () -> Unit with an empty invoke, so calls have no effect.
 */
package net.ixlevia.app.ui.screens

internal object NoOpTopUp : () -> Unit {
    override fun invoke() {
    }
}
