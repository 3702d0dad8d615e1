/*
 * Channel list filters pairing a display label with a status value.
 */
package net.ixlevia.app.ui.screens

/** 渠道筛选 — status=1/0，空=全部。 */
enum class ChannelFilter(val label: String, val status: String) {
    All("全部", ""),
    Enabled("在线", "1"),
    Disabled("不可用", "0"),
}
