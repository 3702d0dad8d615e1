package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.ChannelDto
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.RedemptionDto
import net.ixlevia.app.data.UserDto

/** 管理员页面聚合 — 渠道 / 用户 / 兑换码。 */
data class AdminUi(
    val state: Load = Load.Idle,
    val error: String = "",
    val channels: List<ChannelDto> = emptyList(),
    val channelTotal: Int = 0,
    val enabledCount: Int = 0,
    val users: List<UserDto> = emptyList(),
    val userTotal: Int = 0,
    val redemptions: List<RedemptionDto> = emptyList(),
    val money: (Double) -> String = { "0" },
    val siteSpend: Double = 0.0,
    val siteRequests: Int = 0,
)
