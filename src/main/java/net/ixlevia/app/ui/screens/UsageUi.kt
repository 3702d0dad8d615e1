package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.Load
import net.ixlevia.app.data.UsagePoint

/** 用量页 UI 状态 —— 纯数据 + 当前窗口。 */
data class UsageUi(
    val state: Load = Load.Idle,
    val error: String = "",
    val points: List<UsagePoint> = emptyList(),
    val range: UsageRange = UsageRange.Week,
)
