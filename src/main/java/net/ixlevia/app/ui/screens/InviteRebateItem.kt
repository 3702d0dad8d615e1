/*
 * Renders the invite-and-rebate section: a heading above a full-width card that shows the invite
 * code, the invite count and the pending rebate, with a copy action and a transfer button.
 * AffiliateBlock adds the spacing and heading, then puts AffiliateCardContent inside a LeafCard.
 * Every value is read from AccountUi, and every action leaves through the passed callbacks, so
 * neither function holds state. The caller formats amounts through money.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import net.ixlevia.app.ui.components.LeafButton
import net.ixlevia.app.ui.components.LeafCard
import net.ixlevia.app.ui.components.Metric
import net.ixlevia.app.ui.theme.Copper
import net.ixlevia.app.ui.theme.MonoFamily

/**
 * Section for a lazy list: a small heading over a full-width card. All data and callbacks come in
 * through the parameters, so it keeps no state.
 */
@Composable
internal fun LazyItemScope.AffiliateBlock(
    ui: AccountUi,
    onTransferAff: () -> Unit,
    onCopy: (String, String) -> Unit,
    money: (Double) -> String,
) {
        Spacer(Modifier.height(18.dp))
        Text(
            "邀请与返利",
            modifier = Modifier.padding(horizontal = 20.dp),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(6.dp))
        // Same 20dp horizontal inset as the heading, so the card lines up with its label.
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LeafCard(modifier = Modifier.fillMaxWidth()) {
                AffiliateCardContent(ui, onTransferAff, onCopy, money)
            }
        }
}

/** 邀请码(可复制)、邀请人数、待转返利与「转入余额」。 */
@Composable
internal fun AffiliateCardContent(
    ui: AccountUi,
    onTransferAff: () -> Unit,
    onCopy: (String, String) -> Unit,
    money: (Double) -> String,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("邀请码", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // A blank code shows a dash as a placeholder instead of empty space.
            Text(ui.affCode.ifBlank { "—" }, style = MaterialTheme.typography.titleMedium, fontFamily = MonoFamily)
        }
        // The copy action exists only when a code is present, so this button never copies a blank
        // code. CopyAffCodeAction is created again on every composition, without remember.
        if (ui.affCode.isNotBlank()) Text(
            "复制",
            Modifier.clip(RoundedCornerShape(7.dp)).clickable(onClick = CopyAffCodeAction(onCopy, ui)).padding(horizontal = 7.dp, vertical = 5.dp),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
        )
    }
    Spacer(Modifier.height(12.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(28.dp)) {
        // The count is turned into text with a string template, so zero shows as 0.
        Metric("${ui.affCount}", "已邀请", MaterialTheme.colorScheme.onSurface)
        // The caller's money function formats the quota, and the result is drawn in Copper.
        Metric(money(ui.affQuota), "待转返利", Copper)
    }
    // An affiliate error appears under the metrics only when it is non-blank.
    if (ui.affError.isNotBlank()) Text(ui.affError, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(12.dp))
    // The button is enabled only when affQuota is strictly positive and nothing is busy. For
    // example, a quota of 0.0, or any negative value, disables it.
    LeafButton("转入余额", enabled = ui.affQuota > 0 && !ui.busy, onClick = TransferAffAction(onTransferAff))
}
