/*
 * Renders the top-up form and the redeem-code form as stateless composables: every value they
 * show, including the amount text, the chosen method, canSubmit and the payable string, comes from
 * the caller, and every edit goes back out through a callback. In TopUpPanel, an amount chip or
 * the typed field feeds onAmountChange. The caller then recomputes canSubmit and payable, and
 * these drive the warning, the summary, the method list and the pay button. Any amount edit also
 * calls onMethodChange with an empty string, so a method must be picked again after the amount
 * changes. RedeemPanel pairs a code field, a paste button and a redeem button, then ends with the
 * records header.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.PayMethod
import net.ixlevia.app.data.TopUpOptions
import net.ixlevia.app.ui.components.LeafButton
import net.ixlevia.app.ui.components.PillTag
import net.ixlevia.app.ui.theme.AlertAmber
import net.ixlevia.app.ui.theme.Copper
import net.ixlevia.app.ui.theme.FaultRed
import net.ixlevia.app.ui.theme.NumericStyle

/**
 * 充值面板：金额、实付预览、支付方式与支付按钮。金额、方式等状态归调用方（TopUpScreen）。
 */
@Composable
internal fun TopUpPanel(
    info: TopUpOptions?,
    methods: List<PayMethod>,
    presets: List<Double>,
    amountText: String,
    onAmountChange: (String) -> Unit,
    canSubmit: Boolean,
    minYuan: Double,
    payable: String,
    paying: Boolean,
    selectedMethod: String,
    onMethodChange: (String) -> Unit,
    onPay: () -> Unit,
) {
        Column(modifier = Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The full form needs at least one payment method. Without one, a redemption-only note
            // is shown if redemption is enabled. Otherwise the not-configured note appears only
            // once info has loaded, and nothing is shown while it has not.
            if (methods.isNotEmpty()) {
                // Everything up to the method list is the amount step, and the method rows stay
                // inert until the amount passes the caller's validation.
                Text("充值金额", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(8.dp))
                // Presets are laid out three per row, so five presets give one row of 3 chips and
                // one row of 2 chips plus a filler spacer.
                presets.chunked(3).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // A chip is selected when the field text equals the preset truncated to a
                        // whole number. So a preset of 50.5 highlights for "50" and writes "50"
                        // when tapped, while its label is still formatted from the unrounded
                        // value.
                        row.forEach { amount ->
                            val selected = amountText == amount.toLong().toString()
                            // Each chip takes an equal weight, so three chips split the row width
                            // evenly after the 8dp gaps.
                            Box(
                                modifier = Modifier.weight(1f).clip(RoundedCornerShape(11.dp))
                                    .background(if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface)
                                    .clickable {
                                        // The preset is stored as its whole-yuan text, e.g. 50.0
                                        // becomes "50". The method choice is cleared so it never
                                        // carries over from another amount.
                                        onAmountChange(amount.toLong().toString())
                                        onMethodChange("")
                                    }
                                    .padding(vertical = 13.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    "¥${Fmt.price(amount)}",
                                    color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                            }
                        }
                        // Fill short rows so every chip keeps the same width
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
                Spacer(Modifier.height(10.dp))
                // The filter keeps digits only, so typing "12.5" stores "125" and pasting "¥30"
                // stores "30"; as with the chips, every edit clears the chosen method.
                OutlinedTextField(
                    value = amountText,
                    onValueChange = {
                        onAmountChange(it.filter(Char::isDigit))
                        onMethodChange("")
                    },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyMedium,
                    placeholder = { Text("最低 ${Fmt.price(minYuan)}") },
                    prefix = { Text("¥") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    shape = RoundedCornerShape(11.dp),
                )
                // An empty field shows no warning. The warning appears only once something is
                // typed and it fails validation.
                if (amountText.isNotBlank() && !canSubmit) {
                    Spacer(Modifier.height(4.dp))
                    // The minimum quoted here is minYuan as given, while the check itself lives in
                    // the caller's canSubmit.
                    Text("低于最低充值金额 ¥${Fmt.price(minYuan)}", color = FaultRed, style = MaterialTheme.typography.labelSmall)
                }
                // The payable summary needs both a valid amount and a non-blank payable string.
                if (canSubmit && payable.isNotBlank()) {
                    Spacer(Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant).padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("实付", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.weight(1f))
                        // A payable string that doesn't parse falls back to 0.0 before formatting.
                        Text("¥${Fmt.price(payable.toDoubleOrNull() ?: 0.0)}", color = Copper, style = MaterialTheme.typography.titleMedium.copy(fontFamily = NumericStyle.fontFamily))
                    }
                }
                Spacer(Modifier.height(20.dp))
                // The heading doubles as a hint: it reads "先填金额" (enter an amount first) until
                // canSubmit is true.
                Text(if (canSubmit) "选择支付方式" else "先填金额", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(8.dp))
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Selection is matched on method.type, which is also the value passed to
                    // onMethodChange, and an empty string means no method is chosen.
                    methods.forEach { method ->
                        val selected = selectedMethod == method.type
                        val background = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
                        // Rows ignore taps until the amount is valid and no payment is running.
                        // Tapping the already selected row clears the selection.
                        Row(
                            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(background)
                                .clickable(enabled = canSubmit && !paying) { onMethodChange(if (selected) "" else method.type) }
                                .padding(horizontal = 14.dp, vertical = 13.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The pill shows the display name, while type stays the key used for
                            // selection.
                            PillTag(method.name, Copper)
                            Spacer(Modifier.width(10.dp))
                            // A method minimum that doesn't parse falls back to 1.0 before
                            // formatting.
                            Text("最低 ¥${Fmt.price(method.minTopup.toDoubleOrNull() ?: 1.0)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                            Spacer(Modifier.weight(1f))
                            // The check mark has a null content description, so screen readers
                            // rely on the row's text.
                            if (selected) Icon(Icons.Outlined.Check, null, modifier = Modifier.size(17.dp), tint = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                // The label checks paying first, then the amount, then the method. With a blank
                // payable string it shows the raw amount text. A tap does nothing if the amount is
                // invalid; TopUpScreen's onPay truncates the amount to a Long, e.g. 99.9 is sent
                // as 99.
                LeafButton(
                    text = when {
                        // With a valid amount and a method but a blank payable string, the label
                        // falls back to the typed text, e.g. "去支付 ¥120" for amountText "120".
                        paying -> "正在拉起支付…"
                        !canSubmit -> "先填金额"
                        selectedMethod.isBlank() -> "选一个支付方式"
                        else -> "去支付 ¥${payable.ifBlank { amountText }}"
                    },
                    enabled = canSubmit && !selectedMethod.isBlank() && !paying,
                    loading = paying,
                    onClick = {
                        if (!canSubmit) return@LeafButton
                        onPay()
                    },
                )
                Spacer(Modifier.height(8.dp))
                // This note appears whenever the form does. It says payment opens in the system
                // browser and that tapping 同步 after returning refreshes whether the money has
                // arrived.
                Text(
                    text = "点付款会打开系统浏览器完成支付,回来后点「同步」刷新到账状态。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                // The web link needs loaded info and a non-blank topupLink; a null or empty link
                // hides the line.
                if (info != null && !info.topupLink.isNullOrBlank()) {
                    Spacer(Modifier.height(10.dp))
                    Text("也可以在网页端充值:${info.topupLink}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            } else if (info != null && info.enableRedemption) {
                // Reached only when methods is empty, so the redemption-only note never appears
                // beside the form.
                Text("这个站点只支持兑换码充值", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            } else if (info != null) {
                Text("站点暂未开放在线充值。可能管理员还没配置支付方式,或者在后台没勾选支付合规确认。", color = AlertAmber, style = MaterialTheme.typography.bodySmall)
            }
        }
}

/** 兑换码输入框（可从剪贴板粘贴）与充值记录标题。 */
@Composable
internal fun RedeemPanel(loading: Boolean, code: String, onCode: (String) -> Unit, onRedeem: () -> Unit, onPaste: () -> String = { "" }) {
        // Like TopUpPanel, this holds no state, since code and loading come from the caller.
        Column(modifier = Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("兑换码", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The paste button writes whatever onPaste returns through onCode, so with the
                    // default onPaste, which returns an empty string, a tap clears the field.
                    OutlinedTextField(
                        value = code,
                        onValueChange = onCode,
                        modifier = Modifier.weight(1f),
                        textStyle = MaterialTheme.typography.bodyMedium,
                        placeholder = { RedeemCodePlaceholder() },
                        trailingIcon = { IconButton(onClick = { onCode(onPaste()) }) { Icon(Icons.Outlined.ContentPaste, "粘贴") } },
                        singleLine = true,
                        shape = RoundedCornerShape(11.dp),
                    )
                    // The field takes the rest of the row by weight, while the redeem button keeps
                    // its own width.
                    Spacer(Modifier.width(8.dp))
                    // Whitespace-only input, or a load in progress, keeps the button disabled.
                    TextButton(
                        onClick = onRedeem,
                        enabled = !loading && code.isNotBlank(),
                        content = { Text("兑换") },
                    )
                }
                // Together with the 22dp spacer below, this leaves a 42dp gap between the redeem
                // row and the records header.
                Spacer(Modifier.height(20.dp))
            // The history header closes the panel, just above the records.
            Spacer(Modifier.height(22.dp))
            Text("充值记录", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
