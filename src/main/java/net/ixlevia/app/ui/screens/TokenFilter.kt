/*
 * Lists the token list filters, each pairing a display label with a status code; All has none.
 */
package net.ixlevia.app.ui.screens

internal enum class TokenFilter(val label: String, val status: Int?) {
    All("全部", null), Enabled("启用", 1), Disabled("已停用", 2), Expired("已过期", 3), Exhausted("额度耗尽", 4)
}
