/*
 * Builds the Compose screens for daily check-in, top-up, subscription plans, user administration
 * and redemption codes, along with the row and text helpers they share. Each screen takes a Load
 * state and an error message and draws a bar, then a loading or error block, then a LazyColumn of
 * its data. User actions leave through callbacks, so no screen fetches or changes data itself.
 * Dialog drafts, the chosen amount and the chosen mode live in remembered Compose state. In the
 * users screen that state is passed down as MutableState objects, so a row's menu can open dialogs
 * that the screen owns.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.CheckinPayload
import net.ixlevia.app.data.CheckinRecord
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.RedemptionDto
import net.ixlevia.app.data.SubscriptionPlan
import net.ixlevia.app.data.TopUpOptions
import net.ixlevia.app.data.TopUpRecord
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.components.EmptyBlock
import net.ixlevia.app.ui.components.ErrorBlock
import net.ixlevia.app.ui.components.GlassSurface
import net.ixlevia.app.ui.components.LoadingBlock
import net.ixlevia.app.ui.components.PillTag
import net.ixlevia.app.ui.theme.AlertAmber
import net.ixlevia.app.ui.theme.AuroraBlue
import net.ixlevia.app.ui.theme.AuroraMint
import net.ixlevia.app.ui.theme.Copper
import net.ixlevia.app.ui.theme.FaultRed

// ===============================================================
//  签到 / 充值 / 订阅套餐 / 用户管理 / 兑换码
// ===============================================================

@Composable
fun CheckinScreen(
    state: Load,
    error: String,
    payload: CheckinPayload?,
    money: (Double) -> String,
    needsTurnstile: Boolean,
    siteBaseUrl: String,
    siteKey: String,
    turnstileKey: Int,
    onTurnstileToken: (String) -> Unit,
    onTurnstileError: (String) -> Unit,
    onBack: () -> Unit,
    onCheckin: () -> Unit,
    onRetry: () -> Unit,
) {
    // stats is null until a payload arrives. Comparing to true makes done false both for a null
    // payload and for a missing flag, so the intro card treats an unknown state as not yet checked
    // in.
    val stats = payload?.stats
    val done = stats?.checkedInToday == true
    Column(modifier = Modifier.fillMaxSize()) {
        ScreenBar("每日签到", onBack)
        // The loading and error blocks sit above the list instead of replacing it, so records
        // already held stay visible while a reload runs or after it fails.
        when (state) {
            Load.Loading -> LoadingBlock(label = "读取签到状态")
            is Load.Failed -> ErrorBlock(error, onRetry)
            else -> {}
        }
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
            item {
                CheckIntroCard(
                    done = done,
                    needsTurnstile = needsTurnstile,
                    siteBaseUrl = siteBaseUrl,
                    siteKey = siteKey,
                    turnstileKey = turnstileKey,
                    onTurnstileToken = onTurnstileToken,
                    onTurnstileError = onTurnstileError,
                    payload = payload,
                    onCheckin = onCheckin,
                    stats = stats,
                    money = money,
                )
            }
            // records is read once into a non-null list so that items can index it; a null or
            // empty list gives zero rows.
            val records = stats?.records.orEmpty()
            items(records.size) { i ->
                CheckRecordRow(records[i], money)
            }
            // Unlike the other screens, this check ignores the load state, so the empty item also
            // shows during Loading and Failed whenever no records are held.
            if (stats?.records.isNullOrEmpty()) {
                item { CheckinEmptyItem() }
            }
        }
    }
}

@Composable
fun TopUpScreen(
    state: Load,
    error: String,
    info: TopUpOptions?,
    records: List<TopUpRecord>,
    money: (Double) -> String,
    paying: Boolean,
    payable: String,
    onBack: () -> Unit,
    onPay: (amountYuan: Long, payMethod: String) -> Unit,
    onPreview: (amountYuan: Long) -> Unit,
    onRedeem: (String) -> Unit,
    onRetry: () -> Unit,
    onPaste: () -> String = { "" },
) {
    // The redemption code draft is kept at screen level, and onRedeem sends exactly this value.
    var code by remember { mutableStateOf("") }
    // Recomputed only when info changes. A missing or empty amountOptions list falls back to the
    // four presets 10, 20, 50 and 100.
    val presets = remember(info) {
        info?.amountOptions?.takeIf { it.isNotEmpty() } ?: listOf(10.0, 20.0, 50.0, 100.0)
    }
    // 选中的金额(元)
    var amountText by remember(presets) { mutableStateOf("") }
    // amountText above is keyed on presets, so a new option list clears the typed amount.
    // selectedMethod has no key and keeps its value when info changes.
    var selectedMethod by remember { mutableStateOf("") }
    // Without info the minimum is 1 yuan. Example: with minTopup 5.0, "4.99" parses but canSubmit
    // stays false, while "5" enables it. Text that does not parse as a Double, such as "5元", gives
    // a null amountYuan and also keeps it disabled.
    val minYuan = info?.minTopup ?: 1.0
    val amountYuan = amountText.toDoubleOrNull()
    val canSubmit = amountYuan != null && amountYuan >= minYuan

    val methods = info?.payMethods.orEmpty()

    // 金额合法时自动触发预览
    LaunchedEffect(amountYuan, canSubmit) {
        // Runs again whenever the parsed amount or its validity changes. canSubmit implies
        // amountYuan is non-null, so the !! cannot throw. toLong truncates toward zero, so typing
        // 12.9 previews 12 yuan.
        if (canSubmit) onPreview(amountYuan!!.toLong())
    }
    // Keyed on methods, so it runs again when the method list changes. It only fills an empty
    // selection with the first method's type and never replaces a choice already made.
    LaunchedEffect(methods) {
        if (selectedMethod.isBlank() && methods.isNotEmpty()) selectedMethod = methods.first().type
    }

    Column(modifier = Modifier.fillMaxSize()) {
        ScreenBar("充值", onBack)
        when (state) {
            Load.Loading -> LoadingBlock(label = "读取充值配置")
            is Load.Failed -> ErrorBlock(error, onRetry)
            else -> {}
        }
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
            item {
                // TopUpPanel receives canSubmit alongside onPay. The onPay lambda itself only
                // checks that the amount parsed, then sends the truncated whole yuan with the
                // currently selected method type.
                TopUpPanel(
                    info = info,
                    methods = methods,
                    presets = presets,
                    amountText = amountText,
                    onAmountChange = { amountText = it },
                    canSubmit = canSubmit,
                    minYuan = minYuan,
                    payable = payable,
                    paying = paying,
                    selectedMethod = selectedMethod,
                    onMethodChange = { selectedMethod = it },
                    onPay = { if (amountYuan != null) onPay(amountYuan.toLong(), selectedMethod) },
                )
                // RedeemPanel shares the first list item with TopUpPanel. Its loading flag is true
                // only while state is Load.Loading.
                RedeemPanel(
                    loading = state == Load.Loading,
                    code = code,
                    onCode = { code = it },
                    onRedeem = { onRedeem(code) },
                    onPaste = onPaste,
                )
            }
            // Keys are built from the index ("tr_0", "tr_1", …), so they stay unique for any list
            // but follow position, not record identity.
            items(records.size, key = { "tr_$it" }) { i ->
                TopUpRecordRow(records[i])
            }
            // Requiring Load.Ready keeps the empty placeholder hidden while loading and after a
            // failure.
            if (state == Load.Ready && records.isEmpty()) {
                item { with(TopUpEmptyItem) { invoke() } }
            }
        }
    }
}

@Composable
fun SubscriptionScreen(
    state: Load,
    error: String,
    plans: List<SubscriptionPlan>,
    money: (Double) -> String,
    onBack: () -> Unit,
    onBuy: (SubscriptionPlan) -> Unit,
    onRetry: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        ScreenBar("订阅套餐", onBack)
        when (state) {
            Load.Loading -> LoadingBlock(label = "读取订阅套餐")
            is Load.Failed -> ErrorBlock(error, onRetry)
            else -> {}
        }
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
            // Keys come from plan ids, so ids must be unique across plans; LazyColumn rejects
            // duplicate keys.
            items(plans.size, key = { "p_${plans[it].id}" }) { i ->
                val plan = plans[i]
                GlassSurface(modifier = Modifier.padding(horizontal = 20.dp, vertical = 5.dp)) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        // The three rows come from planDurationText, planTotalQuotaText and
                        // planResetText below. Buying hands the whole plan to onBuy, and this
                        // screen shows no confirmation.
                        KvRow("时长", planDurationText(plan))
                        KvRow("额度", planTotalQuotaText(plan, money))
                        KvRow("重置", planResetText(plan))
                        Spacer(Modifier.height(8.dp))
                        Button(onClick = { onBuy(plan) }) { Text("购买") }
                    }
                }
            }
            if (state == Load.Ready && plans.isEmpty()) {
                item { with(SubscriptionEmptyItem) { invoke() } }
            }
        }
    }
}

@Composable
fun UsersScreen(
    state: Load,
    error: String,
    users: List<UserDto>,
    total: Int,
    query: String,
    money: (Double) -> String,
    onBack: () -> Unit,
    onQuery: (String) -> Unit,
    onManage: (UserDto, String, Int, String) -> Unit,
    onRetry: () -> Unit,
    quotaPerUnit: Double = 500_000.0,
) {
    // 调整额度的目标用户 + 当前输入草稿(元金额)
    val quotaTargetState = remember { mutableStateOf<UserDto?>(null) }
    // The states are read through delegates here so the screen recomposes when they change. The
    // State objects themselves go to every UserRow, whose menu writes them to open a dialog.
    val quotaTarget by quotaTargetState
    val quotaDeltaState = remember { mutableStateOf("") }
    val quotaDelta by quotaDeltaState
    // The mode strings "add", "subtract" and "override" go to onManage as the mode of an
    // "add_quota" action. Each time the dialog opens they reset to "add" with an empty amount.
    val quotaModeState = remember { mutableStateOf("add") }
    val quotaMode by quotaModeState
    // Holds the user awaiting deletion. A non-null value shows the confirm dialog. It is read
    // through .value further down, not through a delegate.
    val deleteTargetState = remember { mutableStateOf<UserDto?>(null) }

    Column(modifier = Modifier.fillMaxSize()) {
        ScreenBar(title = "用户管理", onBack = onBack)
        // The query is hoisted: every keystroke goes straight to onQuery, and the field shows
        // whatever query the caller passes back.
        OutlinedTextField(
            value = query,
            onValueChange = onQuery,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            textStyle = MaterialTheme.typography.bodyMedium,
            placeholder = { UserSearchPlaceholder() },
            leadingIcon = { UserSearchIcon() },
            shape = RoundedCornerShape(11.dp),
            singleLine = true,
        )
        Spacer(Modifier.height(6.dp))
        // total is a separate parameter and is not derived from users.size.
        Text(
            "共 ${Fmt.int(total)} 个用户",
            modifier = Modifier.padding(horizontal = 20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        when (state) {
            Load.Loading -> LoadingBlock()
            is Load.Failed -> ErrorBlock(error, onRetry)
            else -> {}
        }
        // weight(1f) gives the list the height left below the search field and the count line. The
        // AlertDialogs declared after it open in their own windows and take no layout space in
        // this Column.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            // Keyed by user id, so ids must be unique in the list. The same key lets each row's
            // remembered menu flag follow its user.
            items(users.size, key = { "u_${users[it].id}" }) { i ->
                UserRow(
                    u = users[i],
                    money = money,
                    quotaTarget = quotaTargetState,
                    quotaValue = quotaDeltaState,
                    quotaMode = quotaModeState,
                    onAction = onManage,
                    confirmDelete = deleteTargetState,
                )
            }
        }

        // ── 调整额度弹窗:加/减/设 三种模式 ──
        quotaTarget?.let { u ->
            val yuan = quotaDelta.toDoubleOrNull() ?: 0.0
            // QuotaSubmitAction converts yuan to quota: Math.round(yuan * quotaPerUnit), clamped
            // to 0..2,147,483,647. At the default 500000 per yuan, 10 yuan gives 5,000,000 quota.
            // Confirm is enabled only for yuan > 0, so "override" can never set a balance of 0.
            AlertDialog(
                onDismissRequest = ClearQuotaTarget(quotaTargetState),
                confirmButton = {
                    TextButton(
                        onClick = QuotaSubmitAction(yuan, quotaPerUnit, onManage, u, quotaModeState, quotaTargetState),
                        enabled = yuan > 0.0,
                    ) { Text("确认") }
                },
                dismissButton = { TextButton(onClick = ClearQuotaTarget(quotaTargetState)) { Text("取消") } },
                title = { Text("调整额度 · ${u.username}", style = MaterialTheme.typography.titleLarge) },
                text = {
                    Column {
                        // 模式选择 (add / subtract / override)
                        Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                            // Each Triple's first value is the mode string sent to onManage, and
                            // the second is the label shown. Clicking a box sets quotaModeState to
                            // that mode through QuotaModeSelection, and the selected box is drawn
                            // in the primary colour.
                            listOf(
                                Triple("add", "增加", "在当前余额上加"),
                                Triple("subtract", "扣减", "从当前余额里减"),
                                Triple("override", "设为", "直接把余额设成这个数"),
                            ).forEach { (mode, label) ->
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .clip(RoundedCornerShape(9.dp))
                                        .background(
                                            if (quotaMode == mode)
                                                MaterialTheme.colorScheme.primary
                                            else
                                                MaterialTheme.colorScheme.surfaceVariant
                                        )
                                        .clickable(onClick = QuotaModeSelection(mode, quotaModeState))
                                        .padding(vertical = 8.dp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The label colour uses the same selection test as the
                                    // background, so the selected label is drawn in onPrimary over
                                    // primary.
                                    Text(
                                        label,
                                        color = if (quotaMode == mode)
                                            MaterialTheme.colorScheme.onPrimary
                                        else
                                            MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.labelMedium,
                                    )
                                }
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                        // Uses the same rounding as the submission. For example, 2.5 yuan at
                        // 500000 per yuan shows 1,250,000 quota. For empty or non-numeric input
                        // yuan is 0.0, so the hint asks for an amount above zero.
                        val preview = if (yuan > 0) "本次提交 ${Fmt.int(Math.round(yuan * quotaPerUnit))} quota" else "填一个大于 0 的金额(元)"
                        Text(
                            preview,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        Spacer(Modifier.height(8.dp))
                        // The field shows quotaDelta and routes every edit through
                        // QuotaValueFilter, which is built on quotaDeltaState. Whatever that state
                        // holds is what yuan is parsed from on the next recomposition.
                        OutlinedTextField(
                            value = quotaDelta,
                            onValueChange = QuotaValueFilter(quotaDeltaState),
                            modifier = Modifier.fillMaxWidth(),
                            label = { QuotaAmountLabel() },
                            placeholder = { QuotaAmountPlaceholder() },
                            shape = RoundedCornerShape(11.dp),
                            singleLine = true,
                        )
                    }
                },
            )
        }

        // ── 删除用户确认弹窗 ──
        deleteTargetState.value?.let { u ->
            AlertDialog(
                onDismissRequest = ClearConfirmDelete(deleteTargetState),
                confirmButton = {
                    TextButton(onClick = DeleteUserConfirmAction(onManage, u, deleteTargetState)) { Text("确认") }
                },
                dismissButton = { TextButton(onClick = ClearConfirmDelete(deleteTargetState)) { Text("取消") } },
                title = { Text("删除用户") },
                text = {
                    Text("「${u.username}」会被删除,他的令牌会立刻失效。这一步不可撤销 —— 只是想停掉他的话,用「封禁」就够。")
                },
            )
        }
    }
}

/**
 * The key column has a fixed width of 64 dp, so values line up across all rows of a card.
 */
@Composable
private fun KvRow(key: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            key,
            modifier = Modifier.width(64.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            value,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * A positive customSeconds takes precedence over durationValue and durationUnit. For example, 7200
 * gives "2 小时" through humanSeconds.
 */
private fun planDurationText(plan: SubscriptionPlan): String {
    if (plan.customSeconds > 0L) return humanSeconds(plan.customSeconds)
    // Known units map to Chinese suffixes. Any other unit passes through after a space:
    // durationValue 2 with "week" gives "2 week", while "month" gives "2 个月".
    val unit = when (plan.durationUnit) {
        "day" -> " 天"
        "hour" -> " 小时"
        "year" -> " 年"
        "month" -> " 个月"
        else -> " " + plan.durationUnit
    }
    return "${plan.durationValue}$unit"
}

/**
 * A positive totalAmount is formatted by money. Zero or a negative value shows the unlimited text.
 */
private fun planTotalQuotaText(plan: SubscriptionPlan, money: (Double) -> String): String =
    if (plan.totalAmount > 0L) money(plan.totalAmount.toDouble()) else "不限(按用量扣余额)"

/**
 * "custom" with quotaResetCustomSeconds 7200 gives "每 2 小时重置". "custom" with 0 or less gives the
 * generic custom label. Any period not listed falls to the no-reset text.
 */
private fun planResetText(plan: SubscriptionPlan): String = when (plan.quotaResetPeriod) {
    "daily" -> "每天重置"
    "weekly" -> "每周重置"
    "monthly" -> "每月重置"
    "custom" -> if (plan.quotaResetCustomSeconds > 0L) "每 ${humanSeconds(plan.quotaResetCustomSeconds)}重置" else "自定义周期"
    else -> "不重置(整份额度用到期)"
}

// 秒数换成整天 / 整小时 / 整分钟,否则按秒显示
private fun humanSeconds(sec: Long): String = when {
    // The order matters, because the largest whole unit is tried first: 172800 gives "2 天", not
    // "48 小时"; 5400 gives "90 分钟"; 90 gives "90 秒". Zero or negative seconds give a dash.
    sec <= 0L -> "—"
    sec % 86400 == 0L -> "${sec / 86400} 天"
    sec % 3600 == 0L -> "${sec / 3600} 小时"
    sec % 60 == 0L -> "${sec / 60} 分钟"
    else -> "$sec 秒"
}

// ===============================================================
//  兑换码
// ===============================================================

@Composable
fun RedemptionsScreen(
    state: Load,
    error: String,
    items: List<RedemptionDto>,
    money: (Double) -> String,
    onBack: () -> Unit,
    onCreate: (name: String, yuan: Double, count: Int) -> Unit,
    onDelete: (RedemptionDto) -> Unit,
    onRetry: () -> Unit,
    quotaPerUnit: Double = 500_000.0,
    onCopy: (String, String) -> Unit = { _, _ -> },
) {
    // The dialog drafts are remembered at screen level and are not cleared after create or cancel,
    // so reopening the dialog shows the last values. Amount and count start at "1".
    var showCreate by remember { mutableStateOf(false) }
    var newName by remember { mutableStateOf("") }
    var newQuota by remember { mutableStateOf("1") }
    var newCount by remember { mutableStateOf("1") }
    Column(modifier = Modifier.fillMaxSize()) {
        ScreenBar(title = "兑换码", onBack = onBack, trailing = {
            TextButton(onClick = { showCreate = true }) { Text("新增") }
        })
        when (state) {
            Load.Loading -> LoadingBlock()
            is Load.Failed -> ErrorBlock(error, onRetry)
            else -> {}
        }
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            // Keyed by redemption id, so ids must be unique in the list.
            items(items.size, key = { "r_${items[it].id}" }) { i ->
                val r = items[i]
                GlassSurface(modifier = Modifier.padding(horizontal = 20.dp, vertical = 5.dp)) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                            Text(
                                r.key,
                                modifier = Modifier.weight(1f),
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.labelMedium,
                            )
                            // Copy passes both the code key and its name to onCopy. The default
                            // onCopy does nothing.
                            Box(modifier = Modifier.clickable { onCopy(r.key, r.name) }) {
                                IconBox(Icons.Rounded.ContentCopy, "复制", IconBoxTone.Blue)
                            }
                        }
                        Spacer(Modifier.height(6.dp))
                        KvRow("面额", money(r.quota.toDouble()))
                        KvRow("名称", r.name)
                        // redeemedTime > 0 takes precedence, so a used code shows "已用" whatever
                        // its status. Otherwise status 1 is shown as enabled and any other value
                        // as disabled.
                        KvRow("状态", if (r.redeemedTime > 0) "已用" else if (r.status == 1) "启用" else "禁用")
                        val exp = r.expiredTime
                        // The expiry row appears only for a positive timestamp; 0 or less omits
                        // it.
                        if (exp > 0) KvRow("到期", Fmt.stamp(exp))
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Spacer(modifier = Modifier.weight(1f))
                            // Delete goes straight to onDelete with the record; this screen shows
                            // no confirmation dialog.
                            TextButton(onClick = { onDelete(r) }) { Text("删除", color = MaterialTheme.colorScheme.error) }
                        }
                    }
                }
            }
            // The empty placeholder appears only when the load is Ready and there are no items.
            if (state == Load.Ready && items.isEmpty()) {
                item { EmptyBlock("暂无兑换码") }
            }
        }
    }

    // The dialog is declared outside the Column, which does not matter because AlertDialog opens
    // its own window. q falls back to 0.0 for text that does not parse.
    if (showCreate) {
        val q = newQuota.toDoubleOrNull() ?: 0.0
        // Create is enabled only for a non-blank name and an amount above 0. A count that does not
        // parse as an Int, such as "" or "2.5", is sent as 1. Confirming always closes the dialog
        // after calling onCreate.
        AlertDialog(
            onDismissRequest = { showCreate = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onCreate(newName, q, newCount.toIntOrNull() ?: 1)
                        showCreate = false
                    },
                    enabled = newName.isNotBlank() && q > 0.0,
                ) { Text("创建") }
            },
            dismissButton = { TextButton(onClick = { showCreate = false }) { Text("取消") } },
            title = { Text("新增兑换码") },
            text = {
                Column {
                    OutlinedTextField(
                        value = newName, onValueChange = { newName = it },
                        modifier = Modifier.fillMaxWidth(), label = { RedemptionNameLabel() },
                        shape = RoundedCornerShape(11.dp), singleLine = true,
                    )
                    Spacer(Modifier.height(8.dp))
                    // The supporting text recomputes from the draft on each recomposition. "1" at
                    // the default 500000 per yuan gives ≈ 500,000 quota, and unparseable text
                    // gives 0.
                    OutlinedTextField(
                        value = newQuota, onValueChange = { newQuota = it },
                        modifier = Modifier.fillMaxWidth(), label = { RedemptionAmountLabel() },
                        prefix = { RedemptionAmountPrefix() },
                        supportingText = {
                            val y = newQuota.toDoubleOrNull() ?: 0.0
                            Text("≈ ${Fmt.int(Math.round(y * quotaPerUnit))} quota")
                        },
                        shape = RoundedCornerShape(11.dp), singleLine = true,
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = newCount, onValueChange = { newCount = it },
                        modifier = Modifier.fillMaxWidth(), label = { RedemptionCountLabel() },
                        shape = RoundedCornerShape(11.dp), singleLine = true,
                    )
                }
            },
        )
    }
}

/**
 * The check-in date takes the remaining width, and the awarded quota is formatted by money with a
 * leading plus sign.
 */
@Composable
private fun CheckRecordRow(record: CheckinRecord, money: (Double) -> String) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(record.checkinDate, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodySmall)
        Text("+${money(record.quotaAwarded)}", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
    }
}

// 充值记录一行：金额、时间与单号、状态
@Composable
private fun TopUpRecordRow(r: TopUpRecord) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text("¥${Fmt.price(r.amount)}", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            Text("${Fmt.stamp(r.createTime)} · ${r.tradeNo}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        // "success" and "pending" get fixed labels. Any other status string is shown as it is, in
        // red.
        when (r.status) {
            "success" -> PillTag("已到账", AuroraMint)
            "pending" -> PillTag("待支付", AlertAmber)
            else -> PillTag(r.status, FaultRed)
        }
    }
}

// 用户一行：名字、余额与角色/状态标签，右侧「更多」菜单
@Composable
private fun UserRow(
    u: UserDto,
    money: (Double) -> String,
    quotaTarget: MutableState<UserDto?>,
    quotaValue: MutableState<String>,
    quotaMode: MutableState<String>,
    onAction: (UserDto, String, Int, String) -> Unit,
    confirmDelete: MutableState<UserDto?>,
) {
    // The open flag is remembered inside the row, so each row's menu opens and closes on its own.
    val menu = remember { mutableStateOf(false) }
    Row(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, top = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(u.username, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            Text("#${u.id} · ${u.group} · 余额 ${money(u.quota)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        // Any status other than 1 is tagged as banned, and role 10 or higher is tagged as admin;
        // both tags can show together.
        if (u.status != 1) PillTag("已封禁", FaultRed)
        if (u.role >= 10) PillTag("管理员", Copper)
        Box {
            IconButton(onClick = { setMenuExpanded(menu, true) }) { UserMenuIcon() }
            DropdownMenu(expanded = menu.value, onDismissRequest = { setMenuExpanded(menu, false) }) {
                // UserMenuContent returns a composable lambda that is invoked at once inside
                // DropdownMenu's content. It receives every shared state, so menu entries can
                // close the menu, open the quota or delete dialog, or call onAction.
                UserMenuContent(u, menu, quotaTarget, quotaValue, quotaMode, onAction, confirmDelete)()
            }
        }
    }
}

// UsersScreen 菜单与弹窗的状态读写
internal fun setConfirmDelete(state: MutableState<UserDto?>, value: UserDto?) { state.value = value }
/**
 * These wrappers only assign or read .value and do no checks, so each caller must pass the state
 * object it means to change.
 */
internal fun setQuotaTarget(state: MutableState<UserDto?>, value: UserDto?) { state.value = value }
internal fun setMenuExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setQuotaMode(state: MutableState<String>, value: String) { state.value = value }
internal fun getQuotaMode(state: MutableState<String>): String = state.value
internal fun setQuotaValue(state: MutableState<String>, value: String) { state.value = value }

/**
 * Each tone carries its colour. Blue, backed by AuroraBlue, is the only member.
 */
internal enum class IconBoxTone(val color: Color) { Blue(AuroraBlue) }

// 圆角色块里的小图标
@Composable
private fun IconBox(icon: ImageVector, desc: String?, tone: IconBoxTone) {
    // A 30 dp box with 9 dp rounded corners, filled with the tone colour at 14% alpha. It centres
    // a 16 dp icon tinted with the full tone colour.
    Box(
        modifier = Modifier.size(30.dp).clip(RoundedCornerShape(9.dp)).background(tone.color.copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, desc, modifier = Modifier.size(16.dp), tint = tone.color)
    }
}
