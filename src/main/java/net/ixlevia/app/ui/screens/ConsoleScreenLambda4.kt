package net.ixlevia.app.ui.screens

/**
 * A singleton action that does nothing when invoked.
 */
internal object ConsoleScreenLambda4 : () -> Unit {
    override fun invoke() {
    }
}
