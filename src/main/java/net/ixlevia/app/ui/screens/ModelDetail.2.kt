package net.ixlevia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.PricingModel
import net.ixlevia.app.ui.components.HairlineDivider
import net.ixlevia.app.ui.theme.Copper
import net.ixlevia.app.ui.theme.NumericStyle

/**
 * The caller's modifier decides the tile width, either full width or a weighted share of a row.
 */
@Composable
private fun PriceTile(title: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier
            .clip(RoundedCornerShape(11.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f), RoundedCornerShape(11.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp)
    ) {
        Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(2.dp))
        Text(value, color = MaterialTheme.colorScheme.onSurface,
            style = NumericStyle.copy(fontSize = 19.sp, fontWeight = FontWeight.SemiBold))
    }
}

/** 总览:定价卡 + 模型信息(提供商/计费方式/分组/端点/描述)+ 记账提示。 */
@Composable
private fun OverviewTab(
    model: PricingModel, vendorName: String, requestBilled: Boolean, dynamic: Boolean,
    inPrice: Double, outPrice: Double, cachePrice: Double?, perCall: Double,
) {
    // 定价
    Text("定价", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    Spacer(Modifier.height(7.dp))
    // Per-call billing shows only perCall; the input, output and cache prices are not displayed in
    // that branch.
    if (requestBilled) {
        PriceTile("单次调用", "¥" + Fmt.price(perCall), Modifier.fillMaxWidth())
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Equal weights split the row evenly between input and output.
            PriceTile("输入", "¥" + Fmt.price(inPrice), Modifier.weight(1f))
            PriceTile("输出", "¥" + Fmt.price(outPrice), Modifier.weight(1f))
        }
        Spacer(Modifier.height(8.dp))
        // A null or zero cache price shows "无缓存价" instead of a price, so a free cache read never
        // appears as ¥0.
        PriceTile("缓存读取", if (cachePrice != null && cachePrice > 0.0) "¥" + Fmt.price(cachePrice) else "无缓存价", Modifier.fillMaxWidth())
    }
    Spacer(Modifier.height(5.dp))
    Text("价格按每 1M tokens 显示", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall)

    // 动态计费:按用量实价 + 计费表达式(由 dynamic 入参判定)
    if (dynamic) {
        Spacer(Modifier.height(14.dp))
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(11.dp))
                .background(Copper.copy(alpha = 0.10f))
                .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Column {
                Text("动态计费", color = Copper, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(3.dp))
                Text("价格按用量档位和请求条件动态调整;上面列的是当前分档的实际单价。" +
                    "", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
        // The expression box appears only for dynamic models whose expression has non-space text.
        if (model.billingExpr.isNotBlank()) {
            Spacer(Modifier.height(10.dp))
            Text("计费表达式", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(4.dp))
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(9.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f))
                    .padding(10.dp),
            ) {
                Text(model.billingExpr, color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = NumericStyle.fontFamily))
            }
        }
    }

    // 模型信息
    Spacer(Modifier.height(16.dp))
    Text("模型", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    Spacer(Modifier.height(7.dp))
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(11.dp))
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f), RoundedCornerShape(11.dp))
            .padding(horizontal = 12.dp, vertical = 4.dp),
    ) {
        Column {
            InfoRow("提供商", vendorName.ifBlank { "—" })
            HairlineDivider()
            // Dynamic is checked first, so a model flagged both dynamic and request-billed is
            // labelled dynamic.
            InfoRow("计费方式", if (dynamic) "动态计费" else if (requestBilled) "按次" else "按倍率")
            HairlineDivider()
            // An empty group list, or one whose joined text is only whitespace, shows the dash.
            InfoRow("分组", model.enableGroups.joinToString("/").ifBlank { "—" })
            HairlineDivider()
            // Each endpoint label is cut at its first space, keeping only the leading word; a
            // label without a space is kept whole. An empty list falls back to the dash.
            val endpoints = model.endpoints.joinToString("/") { endpointLabel(it).substringBefore(" ") }
            InfoRow("端点", endpoints.ifBlank { "—" }, mono = true)
            // The divider sits inside the check so the box never ends with a trailing divider when
            // the description is blank.
            if (model.description.isNotBlank()) {
                HairlineDivider()
                InfoRow("描述", model.description, maxLines = 3)
            }
        }
    }

    Spacer(Modifier.height(12.dp))
    Text("实际扣费以网关记账为准。", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
}
