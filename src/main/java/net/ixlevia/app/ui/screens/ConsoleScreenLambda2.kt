package net.ixlevia.app.ui.screens

/**
 * A singleton action that does nothing when invoked.
 */
private object ConsoleScreenLambda2 : () -> Unit {
    override fun invoke() {
    }
}
