/*
 * Builds one scrolling form that edits an in-memory copy of a token and hands the result back as a
 * TokenDraft; nothing is saved here. Each field lives in Compose state seeded from editing, or
 * from defaults when editing is null. The valid flag is recomputed from that state on every
 * recomposition and gates the save button. Pressing the button runs buildDraft, which turns the
 * chosen expiry into a Unix-seconds timestamp, clamps the batch count and passes the result to
 * onSave. FieldLabel, SwitchRow and WrapChips are layout helpers; WrapChips reports a pick by flat
 * index, so each caller maps that index back onto the same list it passed in.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.TokenDto
import net.ixlevia.app.ui.components.HairlineDivider
import net.ixlevia.app.ui.components.LeafButton
import net.ixlevia.app.ui.components.PillTag
import net.ixlevia.app.ui.theme.Copper
import net.ixlevia.app.ui.theme.FaultRed
import net.ixlevia.app.ui.theme.NumericStyle

/** 有效期快捷选项,days=0 永久。 */
private data class ExpiryOption(val label: String, val days: Long)

/**
 * Order matters here. WrapChips reports a tap by position in this list, and index
 * EXPIRY_OPTIONS.size is taken as the custom chip appended after it. The days values are also
 * matched against a token's remaining days when the editor opens.
 */
private val EXPIRY_OPTIONS = listOf(
    ExpiryOption("永久", 0),
    ExpiryOption("1 天", 1),
    ExpiryOption("7 天", 7),
    ExpiryOption("30 天", 30),
    ExpiryOption("90 天", 90),
    ExpiryOption("1 年", 365),
)

/**
 * 令牌编辑页——新建和编辑共用一页(编辑时 [editing] 非空)。
 */
@Composable
internal fun TokenEditorScreen(
    editing: TokenDto?,
    groups: Map<String, String>,
    models: List<String>,
    quotaPerUnit: Double,
    currencySymbol: String,
    saving: Boolean,
    onBack: () -> Unit,
    onSave: (TokenDraft) -> Unit,
    modifier: Modifier = Modifier,
) {
    val isEdit = editing != null
    /**
     * This is the divisor that turns stored remainQuota and usedQuota into display amounts. A
     * quotaPerUnit of zero or less falls back to 500000, so the divisions never use zero or a
     * negative.
     */
    val unit = if (quotaPerUnit > 0) quotaPerUnit else 500_000.0

    // 表单状态按令牌 id 记住,换一把令牌进来时重新初始化。
    var name by remember(editing?.id) { mutableStateOf(editing?.name ?: "") }
    /**
     * A new token starts as unlimited, so its amount field stays hidden until the switch is turned
     * off.
     */
    var unlimited by remember(editing?.id) { mutableStateOf(editing?.unlimitedQuota ?: true) }
    /**
     * New tokens start at "10" and unlimited ones at an empty string. A limited token shows its
     * remaining quota divided by unit through Fmt.price, so the field holds what is left rather
     * than the original grant.
     */
    var amountText by remember(editing?.id) {
        mutableStateOf(
            when {
                editing == null -> "10"
                editing.unlimitedQuota -> ""
                else -> Fmt.price(editing.remainQuota / unit)
            }
        )
    }
    // 有效期用天数表示——0 永久,-1 自定义(输进 customDays)。
    var expiryDays by remember(editing?.id) {
        mutableStateOf(
            when {
                editing == null -> 0L
                editing.expiredTime <= 0 -> 0L
                else -> {
                    val remain = editing.expiredTime - System.currentTimeMillis() / 1000
                    // Rounds remaining seconds up to whole days: 90000 s, one day and one hour,
                    // gives 176399 / 86400 = 2. Long division truncates toward zero, so a token a
                    // few hours past expiry yields 0.
                    val d = (remain + 86399) / 86400
                    // A preset chip stays selected only when the rounded day count equals it
                    // exactly. A token set to 7 days and saved two hours ago has 604800 − 7200 s
                    // left, which rounds back up to 7. Any other count falls through to the custom
                    // field, and so does an expiry already passed, whose count can round to 0 like
                    // the never-expire preset.
                    if (remain > 0 && EXPIRY_OPTIONS.any { it.days == d }) d else -1L
                }
            }
        )
    }
    /**
     * This is filled whenever the token has an expiry, even when a preset chip matched, so tapping
     * the custom chip shows the remaining days. The floor of 1 turns an expired token's zero or
     * negative count into "1".
     */
    var customDays by remember(editing?.id) {
        mutableStateOf(
            if (editing != null && editing.expiredTime > 0) {
                val remain = editing.expiredTime - System.currentTimeMillis() / 1000
                ((remain + 86399) / 86400).coerceAtLeast(1).toString()
            } else ""
        )
    }
    var group by remember(editing?.id) { mutableStateOf(editing?.group ?: "") }
    var modelLimitsOn by remember(editing?.id) { mutableStateOf(editing?.modelLimitsEnabled ?: false) }
    var selectedModels by remember(editing?.id) {
        mutableStateOf((editing?.modelLimits ?: "").split(",").filter { it.isNotBlank() }.toSet())
    }
    /**
     * Unlike the fields around it, this is not keyed to editing?.id, so the search text carries
     * over when a different token is opened in the same composition.
     */
    var modelQuery by remember { mutableStateOf("") }
    var allowIps by remember(editing?.id) { mutableStateOf(editing?.allowIps ?: "") }
    var crossGroupRetry by remember(editing?.id) { mutableStateOf(editing?.crossGroupRetry ?: false) }
    /**
     * Always starts at "1" for every token. The field is only shown for new tokens, so edits
     * always produce a count of 1.
     */
    var batchCount by remember(editing?.id) { mutableStateOf("1") }

    /**
     * The amount text holds only digits and dots, yet "1.2.3" or "." still parses to null and
     * blocks saving while a limited amount is required.
     */
    val amountValue = amountText.toDoubleOrNull()
    /**
     * The save button needs a non-blank name, a parseable non-negative amount unless unlimited, a
     * custom day count above zero when the custom chip is chosen, and at least one model when
     * model limits are on. An unlimited token with an empty amount field is still valid.
     */
    val valid = name.isNotBlank() &&
        (unlimited || (amountValue != null && amountValue >= 0)) &&
        !(expiryDays == -1L && (customDays.toLongOrNull() ?: 0) <= 0) &&
        (!modelLimitsOn || selectedModels.isNotEmpty())

    /**
     * Reads the current state at click time, so the expiry is anchored to the moment of saving.
     * Reopening a token and saving with a preset chip restarts its full period from now.
     */
    fun buildDraft(): TokenDraft {
        // Never-expire and an unusable custom count both map to -1. Seven days saved at now =
        // 1000000 gives 1000000 + 7 × 86400 = 1604800.
        val expiredTimestamp = when {
            expiryDays == 0L -> -1L
            expiryDays == -1L -> {
                val d = customDays.toLongOrNull() ?: 0
                if (d <= 0) -1L else System.currentTimeMillis() / 1000 + d * 86400
            }
            else -> System.currentTimeMillis() / 1000 + expiryDays * 86400
        }
        // id is 0 for a new token, and amount goes out as the raw typed text, not multiplied by
        // unit. Model limits count as enabled only when the switch is on and something is
        // selected, and the list is sorted. The count is clamped to 1..20, so "35" becomes 20 and
        // "0" or "" becomes 1.
        return TokenDraft(
            id = editing?.id ?: 0,
            name = name.trim(),
            unlimited = unlimited,
            amount = amountText,
            expiredTime = expiredTimestamp,
            group = group,
            modelLimitsEnabled = modelLimitsOn && selectedModels.isNotEmpty(),
            modelLimits = selectedModels.sorted(),
            allowIps = allowIps,
            crossGroupRetry = crossGroupRetry,
            count = batchCount.toIntOrNull()?.coerceIn(1, 20) ?: 1,
        )
    }

    /**
     * imePadding on the outer column lifts the pinned save bar above the keyboard. The middle
     * column takes the remaining height by weight and scrolls on its own.
     */
    Column(modifier = modifier.fillMaxSize().imePadding()) {
        ScreenBar(title = if (isEdit) "编辑令牌" else "新建令牌", onBack = onBack)

        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            // 编辑时在名称上方露出 key 和状态。
            if (editing != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        editing.key ?: "",
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = NumericStyle.fontFamily),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(8.dp))
                    // Status codes 1, 2 and 3 get their own labels. Every other code, including 0,
                    // is shown as quota exhausted.
                    val (label, color) = when (editing.status) {
                        1 -> "启用中" to MaterialTheme.colorScheme.primary
                        2 -> "已停用" to Color(0xFF6B7A8C)
                        3 -> "已过期" to Copper
                        else -> "额度耗尽" to FaultRed
                    }
                    PillTag(label, color)
                }
                Spacer(Modifier.height(14.dp))
            }

            FieldLabel("名称")
            OutlinedTextField(
                value = name, onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                shape = RoundedCornerShape(11.dp),
                placeholder = { Text("给这把 key 起个名字") },
                textStyle = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(18.dp))

            FieldLabel("额度")
            SwitchRow(
                title = "无限额度",
                hint = "打开后这把 key 不受单独额度限制,直接消耗账号余额。",
                checked = unlimited,
                onChecked = { unlimited = it },
            )
            if (!unlimited) {
                Spacer(Modifier.height(8.dp))
                // The filter drops minus signs, commas and letters as they are typed, so "-5"
                // becomes "5" and a negative amount cannot be entered.
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { v -> amountText = v.filter { it.isDigit() || it == '.' } },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(11.dp),
                    placeholder = { Text("额度") },
                    prefix = { Text(currencySymbol, style = MaterialTheme.typography.bodyMedium) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    textStyle = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(Modifier.height(18.dp))

            FieldLabel("有效期")
            // The appended custom chip gets index 6, one past the presets. The handler maps any
            // index at or beyond EXPIRY_OPTIONS.size to -1.
            WrapChips(EXPIRY_OPTIONS.map { it.label to (expiryDays == it.days) } +
                    ("自定义" to (expiryDays == -1L)),
                onPick = { idx ->
                    expiryDays = if (idx < EXPIRY_OPTIONS.size) EXPIRY_OPTIONS[idx].days else -1L
                },
            )
            if (expiryDays == -1L) {
                Spacer(Modifier.height(8.dp))
                // Keeps digits only, so the value can still be empty or 0; either one leaves valid
                // false while the custom chip is selected.
                OutlinedTextField(
                    value = customDays,
                    onValueChange = { v -> customDays = v.filter { it.isDigit() } },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(11.dp),
                    placeholder = { Text("天数") },
                    suffix = { Text("天") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    textStyle = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(Modifier.height(18.dp))

            FieldLabel("分组")
            if (groups.isEmpty()) {
                Text(
                    "没有可选分组,这把 key 跟随账号所在分组。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // 空表示跟随账号分组;选 auto 时多出一个跨分组重试开关。
                val options = listOf("跟随账号" to group.isBlank()) +
                    groups.map { (code, groupName) ->
                        val label = if (groupName.isBlank()) code else "$code · $groupName"
                        label to (group == code)
                    }
                // Index 0 is the follow-account chip, so the group code is looked up at idx - 1 in
                // groups.keys. This relies on the map iterating its keys in the same order that
                // groups.map used to build the labels. An index past the end sets an empty group.
                WrapChips(options) { idx ->
                    group = if (idx == 0) "" else groups.keys.elementAtOrNull(idx - 1) ?: ""
                }
                // crossGroupRetry keeps its value when another group is picked and is still sent
                // in the draft; only the switch is hidden.
                if (group == "auto") {
                    Spacer(Modifier.height(8.dp))
                    SwitchRow(
                        title = "跨分组重试",
                        hint = "auto 分组下,某个上游失败时自动换分组再试一次。",
                        checked = crossGroupRetry,
                        onChecked = { crossGroupRetry = it },
                    )
                }
            }
            Spacer(Modifier.height(18.dp))

            SwitchRow(
                title = "限制可用模型",
                hint = "打开后,这把 key 只能调用你勾选的模型。",
                checked = modelLimitsOn,
                onChecked = { modelLimitsOn = it },
            )
            if (modelLimitsOn) {
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = modelQuery,
                    onValueChange = { modelQuery = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(11.dp),
                    placeholder = { Text("搜索模型") },
                    textStyle = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(6.dp))
                // 已选数量 + 全选/清空。
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Counts the whole selection, so models kept from the token's saved limits but
                    // absent from models are included.
                    Text(
                        "已选 ${selectedModels.size} 个",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.weight(1f),
                    )
                    // Selects every model in models, not only the ones the search currently shows.
                    Text("全选",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier
                            .clip(RoundedCornerShape(7.dp))
                            .clickable { selectedModels = models.toSet() }
                            .padding(horizontal = 6.dp, vertical = 6.dp))
                    // Clears every selection, including models hidden by the search and any kept
                    // from the token's saved list that models does not contain.
                    Text("清空",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier
                            .clip(RoundedCornerShape(7.dp))
                            .clickable { selectedModels = emptySet() }
                            .padding(horizontal = 6.dp, vertical = 6.dp))
                }
                // 勾选列表,带勾选框,过滤后只列匹配项。
                val shown = remember(models, modelQuery) {
                    // Recomputed only when models or the query changes. Matching is a
                    // case-insensitive substring test, so "gpt" matches "GPT-4o".
                    if (modelQuery.isBlank()) models
                    else models.filter { it.contains(modelQuery, ignoreCase = true) }
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 220.dp)
                        .clip(RoundedCornerShape(11.dp))
                        .background(MaterialTheme.colorScheme.surface)
                        .verticalScroll(rememberScrollState()),
                ) {
                    if (shown.isEmpty()) {
                        Text(
                            if (models.isEmpty()) "读取不到模型列表,登录后才会返回可用模型。" else "没有匹配的模型",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(12.dp),
                        )
                    }
                    // checked is captured per row at composition, and the row click flips that
                    // value. The checkbox instead applies the state it reports, and both paths
                    // write selectedModels.
                    shown.forEach { m ->
                        val checked = m in selectedModels
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    selectedModels = if (checked) selectedModels - m else selectedModels + m
                                }
                                .padding(end = 10.dp),
                        ) {
                            Checkbox(
                                checked = checked,
                                onCheckedChange = {
                                    selectedModels = if (it) selectedModels + m else selectedModels - m
                                },
                            )
                            Text(
                                m,
                                style = MaterialTheme.typography.bodySmall.copy(fontFamily = NumericStyle.fontFamily),
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(18.dp))

            FieldLabel("IP 限制")
            OutlinedTextField(
                value = allowIps,
                onValueChange = { allowIps = it },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(11.dp),
                placeholder = { Text("允许的 IP") },
                textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = NumericStyle.fontFamily),
                minLines = 2, maxLines = 4,
            )

            // 数量只在新建时出现。
            if (!isEdit) {
                Spacer(Modifier.height(18.dp))
                FieldLabel("一次建几把")
                // Digits only and at most two characters, so typed values run from 0 to 99 before
                // buildDraft clamps them to 1..20.
                OutlinedTextField(
                    value = batchCount,
                    onValueChange = { v -> batchCount = v.filter { it.isDigit() }.take(2) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(11.dp),
                    placeholder = { Text("1") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    textStyle = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    "大于 1 时第二把起名字后面自动加随机后缀,方便区分。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }

            if (editing != null) {
                Spacer(Modifier.height(20.dp))
                HairlineDivider()
                Spacer(Modifier.height(12.dp))
                // usedQuota uses the same unit divisor as the amount field, and createdTime is
                // passed to Fmt.stamp unchanged.
                Text(
                    "已用 ${Fmt.price(editing.usedQuota / unit)} · 创建于 ${Fmt.stamp(editing.createdTime)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Spacer(Modifier.height(28.dp))
        }

        // 保存条钉在底部,键盘弹起时跟随露出。
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
            // Disabled while saving is true, so a second tap cannot call onSave during a save in
            // progress; loading shows the same flag.
            LeafButton(
                if (isEdit) "保存" else "创建",
                enabled = valid && !saving,
                loading = saving,
                onClick = { onSave(buildDraft()) },
            )
            Spacer(Modifier.height(6.dp))
            Text(
                if (isEdit) "保存会用这里的全部设置覆盖这把 key 原来的设置。"
                else "创建后可以直接在列表里复制完整 key。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
private fun FieldLabel(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(bottom = 6.dp),
    )
}

/**
 * The whole row toggles by sending the negation of checked, while the Switch reports its own new
 * value. The caller holds the state and passes it back in as checked.
 */
@Composable
private fun SwitchRow(title: String, hint: String, checked: Boolean, onChecked: (Boolean) -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(11.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable { onChecked(!checked) }
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(2.dp))
            Text(hint, style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.width(10.dp))
        Switch(checked = checked, onCheckedChange = onChecked)
    }
}

/** 一排可换行的选项胶囊。 */
@Composable
private fun WrapChips(options: List<Pair<String, Boolean>>, onPick: (Int) -> Unit) {
    // 手动按每行 3 个分行。
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each chip's index is rowIdx * 3 + i. With seven expiry chips the rows hold 3, 3 and 1,
        // and the lone chip on the third row reports 2 * 3 + 0 = 6.
        options.chunked(3).forEachIndexed { rowIdx, row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                row.forEachIndexed { i, (label, selected) ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(9.dp))
                            .background(
                                if (selected) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.surface
                            )
                            .clickable { onPick(rowIdx * 3 + i) }
                            .padding(vertical = 9.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            label,
                            style = MaterialTheme.typography.labelMedium,
                            color = if (selected) MaterialTheme.colorScheme.onPrimary
                                    else MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // 不满一行时补空,保持每格等宽。
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
