package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.ChannelDto
import net.ixlevia.app.data.Load

/**
 * testing and refreshingBalance are counts, so several channels can be in progress at once.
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
