/*
 * Renders the system-notification block of a settings list: a section title, then a padded column
 * holding one full-width card. The class keeps the settings state and four callbacks from its
 * constructor and hands them straight to NotificationSettingsCardContent, so changes reported
 * there reach the caller through those lambdas.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.ixlevia.app.ui.components.LeafCard

// Lazy list item holding the "系统通知" (system notifications) settings section.
internal class SystemNotificationItemContent(
    private val ui: SettingsUi,
    private val onNotifyAnnouncement: (Boolean) -> Unit,
    private val onNotifyUpdate: (Boolean) -> Unit,
    private val onNotifyLowBalance: (Boolean) -> Unit,
    private val onLowBalanceThreshold: (Float) -> Unit
) {
    /**
     * As an extension on LazyItemScope, Content can only be called from inside a lazy list item.
     */
    @Composable
    fun LazyItemScope.Content() {
        SectionTitle("系统通知")
        // The 20.dp horizontal padding applies to the card only, not to the title above it.
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LeafCard(
                modifier = Modifier.fillMaxWidth()
            ) {
                // This class adds no state of its own; it only routes the constructor values into
                // the card.
                NotificationSettingsCardContent(
                    ui = ui,
                    onNotifyAnnouncement = onNotifyAnnouncement,
                    onNotifyUpdate = onNotifyUpdate,
                    onNotifyLowBalance = onNotifyLowBalance,
                    onLowBalanceThreshold = onLowBalanceThreshold
                )
            }
        }
    }
}
