/*
 * Binds a fixed key to a callback, so each invocation passes that key to it.
 */
package net.ixlevia.app.ui.screens

internal class SettingsScreenThemeModeClick(
    private val onThemeMode: (String) -> Unit,
    private val key: String,
) : Function0<Unit> {
    override fun invoke() {
        onThemeMode(key)
    }
}
