package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.ChannelDto
import net.ixlevia.app.data.Load

/**
 * testing and refreshingBalance hold the id of the channel in progress (0 = none).
 */
data class ChannelsUi(
    val state: Load = Load.Idle,
    val error: String = "",
    val items: List<ChannelDto> = emptyList(),
    val total: Int = 0,
    val enabled: Int = 0,
    val testing: Int = 0,
    val refreshingBalance: Int = 0,
)
