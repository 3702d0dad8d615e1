package net.ixlevia.app.ui.screens

/**
 * A singleton action that does nothing when invoked.
 */
private object ConsoleScreenLambda3 : () -> Unit {
    override fun invoke() {
    }
}
