/*
 * Renders the channel at the given index as a ChannelRow. Its testing and refreshingBalance flags
 * come from comparing the channel's id with the matching ids in ui. Each row action is a small
 * callable object bound to the channel. Delete only records the channel in the shared confirmation
 * state.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import net.ixlevia.app.data.ChannelDto

@Composable
internal fun LazyItemScope.ChannelItemContent(
    index: Int,
    items: List<ChannelDto>,
    money: (Double) -> String,
    ui: ChannelsUi,
    onToggle: (ChannelDto) -> Unit,
    onTest: (ChannelDto) -> Unit,
    onBalance: (ChannelDto) -> Unit,
    confirmDeleteState: MutableState<ChannelDto?>,
) {
        // 每个渠道一行；各回调按渠道记忆，避免重组时重复创建
        val ch = items[index]
        // The index must lie inside items, or items[index] throws. If ui.testing equals this
        // channel's id, only this row shows testing and every other row gets false; balance
        // refreshing works the same way.
        ChannelRow(
            ch = ch,
            money = money,
            testing = ui.testing == ch.id,
            refreshingBalance = ui.refreshingBalance == ch.id,
            onToggle = remember(onToggle, ch) { ToggleChannel(onToggle, ch) },
            onTest = remember(onTest, ch) { TestChannel(onTest, ch) },
            onBalance = remember(onBalance, ch) { BalanceChannel(onBalance, ch) },
            onRequestDelete = remember(ch) { RequestDeleteChannel(ch, confirmDeleteState) },
        )
}
