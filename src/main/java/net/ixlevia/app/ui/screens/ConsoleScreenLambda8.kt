package net.ixlevia.app.ui.screens

/**
 * Takes an account and a password and ignores both; nothing is kept.
 */
internal object ConsoleScreenLambda8 : (String, String) -> Unit {
    override fun invoke(account: String, password: String) {
    }
}
