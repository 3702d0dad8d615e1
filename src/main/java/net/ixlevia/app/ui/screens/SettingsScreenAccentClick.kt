package net.ixlevia.app.ui.screens

import net.ixlevia.app.ui.theme.AccentPreset

/**
 * active is captured once, so the handler must be rebuilt whenever the selection changes.
 */
internal class SettingsScreenAccentClick(
    private val onAccent: (AccentPreset?) -> Unit,
    private val active: Boolean,
    private val preset: AccentPreset,
) : Function0<Unit> {
    // Clicking the active preset clears the accent selection.
    override fun invoke() {
        onAccent(if (active) null else preset)
    }
}
