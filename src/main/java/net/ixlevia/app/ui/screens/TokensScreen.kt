/*
 * Renders a searchable, filterable list of API tokens, with dialogs for deleting a token and for
 * showing a newly issued key once. TokensScreen owns only the search text, the selected filter and
 * the token awaiting delete confirmation; loading state, the token list, the pending key and every
 * action come from the caller. Each visible token becomes a TokenRow, which derives a status
 * colour and label and shows a QuotaBar or an unlimited-quota line. It also shows a meta line
 * built by metaLine.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.TokenDto
import net.ixlevia.app.ui.components.EmptyBlock
import net.ixlevia.app.ui.components.ErrorBlock
import net.ixlevia.app.ui.components.Glyph
import net.ixlevia.app.ui.components.HairlineDivider
import net.ixlevia.app.ui.components.LoadingBlock
import net.ixlevia.app.ui.components.PillTag
import net.ixlevia.app.ui.theme.AlertAmber
import net.ixlevia.app.ui.theme.Copper
import net.ixlevia.app.ui.theme.FaultRed
import net.ixlevia.app.ui.theme.NumericStyle
import net.ixlevia.app.ui.theme.traceColor

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TokensScreen(
  state: Load,
  error: String,
  tokens: List<TokenDto>,
  money: (Double) -> String,
  onBack: () -> Unit,
  onRetry: () -> Unit,
  onRefresh: () -> Unit,
  onCreate: () -> Unit,
  onEdit: (TokenDto) -> Unit,
  onCopy: (TokenDto) -> Unit,
  onToggle: (TokenDto) -> Unit,
  onDelete: (TokenDto) -> Unit,
  /** Non-null shows the one-time plaintext key dialog. */
  pendingKey: String?,
  onDismissKey: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // These are held with remember, so the search text, filter and pending delete reset if the
  // composable leaves composition or the activity is recreated.
  var query by remember { mutableStateOf("") }
  var filter by remember { mutableStateOf(TokenFilter.All) }
  // A delete requested from a row only lands here, and onDelete runs only after the user confirms
  // in the dialog below.
  var confirmDelete by remember { mutableStateOf<TokenDto?>(null) }

  // Recomputed only when tokens, query or filter change. A filter whose status is null keeps every
  // status. The query is trimmed and matched case-insensitively against the name, so " ab " keeps
  // a token named "LAB-1".
  val visible = remember(tokens, query, filter) {
    tokens.filter { (filter.status == null || it.status == filter.status) &&
      (query.isBlank() || it.name.contains(query.trim(), ignoreCase = true)) }
  }

  Column(modifier.fillMaxSize()) {
    ScreenBar(
      title = "令牌",
      onBack = onBack,
      trailing = { IconButton(onClick = onCreate) { Icon(Icons.Outlined.Add, "新建令牌") } },
    )

    // The loading or error block sits above the list rather than replacing it, so tokens already
    // held stay visible while reloading or after a failure.
    when (state) {
      Load.Loading -> LoadingBlock(label = "读取令牌")
      is Load.Failed -> ErrorBlock(error, onRetry)
      else -> Unit
    }

    // Weight 1f makes the list take whatever height remains under the bar and the status block.
    LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(bottom = 28.dp)) {
      // Search field and filter pills form one header item, so they scroll away with the list.
      item {
        OutlinedTextField(
          value = query,
          onValueChange = { query = it },
          modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
          singleLine = true,
          shape = RoundedCornerShape(12.dp),
          placeholder = { Text("搜索名称") },
          leadingIcon = { Icon(Icons.Outlined.Search, null) },
          trailingIcon = {
            if (query.isNotEmpty()) IconButton({ query = "" }) { Icon(Icons.Outlined.Close, "清空") }
          },
        )
        Spacer(Modifier.height(8.dp))
        FlowRow(
          modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
          horizontalArrangement = Arrangement.spacedBy(8.dp),
          verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
          // One pill per TokenFilter entry, in declaration order. Tapping a pill replaces the
          // single selected filter, so exactly one is active.
          TokenFilter.entries.forEach { opt ->
            FilterPill(opt.label, filter == opt, { filter = opt })
          }
        }
        Spacer(Modifier.height(8.dp))
      }

      // Row keys are token ids. LazyColumn requires keys to be unique, so duplicate ids in the
      // list would fail at runtime.
      items(visible, key = { it.id }) { token ->
        TokenRow(
          token = token,
          money = money,
          onOpen = { onEdit(token) },
          onCopy = { onCopy(token) },
          onToggle = { onToggle(token) },
          onDelete = { confirmDelete = token },
        )
      }

      // The empty message appears only once loading is Ready. Its text tells whether there are no
      // tokens at all or the search and filter removed every one.
      if (state == Load.Ready && visible.isEmpty()) {
        item { EmptyBlock(Glyph.Key, if (tokens.isEmpty()) "还没有令牌" else "筛选后没有令牌", "不同客户端用不同令牌,方便单独点限额和停用。") }
      }
    }
  }

  // The caller controls this dialog: it shows while pendingKey is non-null, and both dismissal
  // paths call onDismissKey. The caller must clear the key for the dialog to close.
  if (pendingKey != null) {
    AlertDialog(
      onDismissRequest = onDismissKey,
      confirmButton = { TextButton(onDismissKey) { Text("关好了") } },
      title = { Text("新令牌") },
      text = {
        Column {
          Text(
            "只显示这一次,关掉就得重新取。",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
          )
          Spacer(Modifier.height(10.dp))
          Box(
            Modifier
              .fillMaxWidth()
              .clip(RoundedCornerShape(10.dp))
              .background(MaterialTheme.colorScheme.surfaceVariant)
              .padding(12.dp),
          ) {
            Text(pendingKey, style = MaterialTheme.typography.bodyMedium.copy(fontFamily = NumericStyle.fontFamily))
          }
        }
      },
    )
  }

  confirmDelete?.let { token ->
    AlertDialog(
      onDismissRequest = { confirmDelete = null },
      confirmButton = {
        TextButton({
          // The caller's delete runs first, then the dialog is closed. Dismissing or cancelling
          // clears the pending token without deleting.
          onDelete(token)
          confirmDelete = null
        }) { Text("删除", color = MaterialTheme.colorScheme.error) }
      },
      dismissButton = { TextButton({ confirmDelete = null }) { Text("算了") } },
      title = { Text("删除令牌") },
      text = {
        Text(
          "「${token.name}」删除后立刻失效,用它的客户端会开始报错。这一把已经用掉 ${money(token.usedQuota)},记录会保留在日志里。",
        )
      },
    )
  }
}

@Composable
private fun FilterPill(text: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
  Box(
    modifier
      .clip(RoundedCornerShape(8.dp))
      .background(if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface)
      .clickable(onClick = onClick)
      .padding(vertical = 7.dp),
    contentAlignment = Alignment.Center,
  ) {
    Text(
      text,
      style = MaterialTheme.typography.labelMedium,
      color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
      maxLines = 1,
    )
  }
}

@Composable
internal fun TokenRow(
  token: TokenDto,
  money: (Double) -> String,
  onOpen: () -> Unit,
  onCopy: () -> Unit,
  onToggle: () -> Unit,
  onDelete: () -> Unit,
) {
  // Each row keeps its own menu-open flag, so opening one row's menu leaves the others untouched.
  var menu by remember { mutableStateOf(false) }
  val tone = statusTone(token.status)
  // expiredTime is multiplied by 1000 before comparing with milliseconds, so it is treated as
  // seconds. Zero or a negative value means it never expires, and that decides whether the meta
  // line turns red.
  val expired = token.expiredTime > 0 && token.expiredTime * 1000 <= System.currentTimeMillis()

  Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
    HairlineDivider()
    Row(
      Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(vertical = 12.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // A thin vertical stripe in the status colour runs along the row's left edge.
      Box(Modifier.padding(top = 3.dp, end = 11.dp).width(2.dp).height(36.dp).clip(RoundedCornerShape(1.dp)).background(tone))
      Column(Modifier.weight(1f)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          // A blank name falls back to a placeholder, and weight 1f lets long names ellipsize
          // before the status pill.
          Text(token.name.ifBlank { "未命名" }, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
          Spacer(Modifier.width(7.dp))
          PillTag(statusLabel(token.status), tone)
        }
        Spacer(Modifier.height(3.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
          Text(
            token.key.ifBlank { "—" },
            Modifier.weight(1f),
            style = MaterialTheme.typography.bodySmall.copy(fontFamily = NumericStyle.fontFamily),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
          )
          Spacer(Modifier.width(6.dp))
          // The copy icon has its own clickable, so tapping it fires onCopy and not the row's
          // onOpen.
          Box(Modifier.clip(RoundedCornerShape(6.dp)).clickable(onClick = onCopy).padding(5.dp)) {
            Icon(Icons.Outlined.ContentCopy, "复制 key", Modifier.size(14.dp), tint = MaterialTheme.colorScheme.primary)
          }
        }

        Spacer(Modifier.height(7.dp))
        // Unlimited tokens show only the used amount. All others get a remaining/total bar.
        if (token.unlimitedQuota) {
          Row(verticalAlignment = Alignment.CenterVertically) {
            Text("无限额度", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurface)
            Spacer(Modifier.width(8.dp))
            Text(
              "已用 ${money(token.usedQuota)}",
              style = MaterialTheme.typography.labelMedium.copy(fontFamily = NumericStyle.fontFamily),
              color = Copper,
            )
          }
        } else {
          QuotaBar(token, money)
        }

        Spacer(Modifier.height(5.dp))
        Text(
          metaLine(token),
          style = MaterialTheme.typography.labelSmall,
          color = if (expired) FaultRed else MaterialTheme.colorScheme.onSurfaceVariant,
          maxLines = 2,
          overflow = TextOverflow.Ellipsis,
        )
      }

      Box {
        IconButton(
          onClick = { menu = true },
          modifier = Modifier.size(32.dp),
        ) { Icon(Icons.Outlined.MoreVert, "更多操作", Modifier.size(18.dp)) }
        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
          DropdownMenuItem(
            text = { Text("编辑") },
            onClick = {
              onOpen()
              menu = false
            },
            leadingIcon = { Icon(Icons.Outlined.Edit, null) },
          )
          // The label reads from status 1 only. Every other status offers the opposite action, and
          // the actual change is left to onToggle.
          DropdownMenuItem(
            text = { Text(if (token.status == 1) "停用" else "启用") },
            onClick = {
              onToggle()
              menu = false
            },
            leadingIcon = { Icon(Icons.Outlined.Lock, null) },
          )
          DropdownMenuItem(
            text = { Text("删除", color = MaterialTheme.colorScheme.error) },
            onClick = {
              onDelete()
              menu = false
            },
            leadingIcon = { Icon(Icons.Outlined.Delete, null, tint = MaterialTheme.colorScheme.error) },
          )
        }
      }
    }
  }
}

/** remain / (remain + used). */
@Composable
private fun QuotaBar(token: TokenDto, money: (Double) -> String) {
  val total = (token.remainQuota + token.usedQuota)
  val frac = if (total <= 0) 0f else (token.remainQuota / total).toFloat().coerceIn(0f, 1f)
  // The first matching rule wins. Remain of zero or less is red even if frac is above 0.10. Remain
  // 5 with used 95 gives frac 0.05, which is amber.
  val color = when {
    token.remainQuota <= 0 -> FaultRed
    frac <= 0.10f -> AlertAmber
    else -> traceColor(1)
  }

  Column(Modifier.fillMaxWidth()) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Text(
        money(token.remainQuota),
        style = MaterialTheme.typography.labelMedium.copy(fontFamily = NumericStyle.fontFamily),
        color = color,
      )
      Text(
        " / ${money(total)}",
        style = MaterialTheme.typography.labelSmall.copy(fontFamily = NumericStyle.fontFamily),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
      Spacer(Modifier.weight(1f))
      Text("已用 ${money(token.usedQuota)}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    Spacer(Modifier.height(4.dp))
    // Keep a sliver visible while any quota remains.
    Box(Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(2.dp)).background(MaterialTheme.colorScheme.surfaceVariant)) {
      // The fill width is frac, raised to at least 0.02 while remain is positive. Remain 0.5 with
      // used 999.5 gives frac 0.0005, which is drawn at 2 percent. At remain 0 the fill is empty.
      Box(Modifier.fillMaxWidth(fraction = frac.coerceAtLeast(if (token.remainQuota > 0) 0.02f else 0f)).height(3.dp).background(color, RoundedCornerShape(2.dp)))
    }
  }
}

/**
 * Statuses 1 to 3 get their own colour. Any other value, including 0 or unknown codes, falls to
 * the else branch.
 */
private fun statusTone(status: Int) = when (status) {
  1 -> traceColor(1)
  2 -> Color(0xFF7A8797)
  3 -> AlertAmber
  else -> FaultRed
}

/**
 * This mirrors statusTone's branches, so a status's label and colour stay paired. Unrecognised
 * codes share the else label.
 */
private fun statusLabel(status: Int) = when (status) {
  1 -> "启用中"
  2 -> "已停用"
  3 -> "已过期"
  else -> "额度耗尽"
}

/**
 * Parts are joined with " · ". The created and expiry parts are always added, so the line is never
 * empty.
 */
private fun metaLine(token: TokenDto) = buildList {
  if (token.group.isNotBlank()) add("分组 ${token.group}")
  // Model count is the non-blank comma pieces, so "a,,b" counts 2. A trailing comma adds nothing.
  if (token.modelLimitsEnabled) add("限 ${token.modelLimits.split(",").count { it.isNotBlank() }} 个模型")
  (token.allowIps ?: "").split("\n").count { it.isNotBlank() }.let { if (it > 0) add("限 $it 个 IP") }
  // Null allowIps counts as empty. IPs are split on newlines and blank lines ignored, and the IP
  // part is added only when the count is above zero.
  add("创建 ${Fmt.ago(token.createdTime)}")
  add(Fmt.duration(token.expiredTime))
}.joinToString(" · ")
