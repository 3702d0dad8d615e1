/*
 * Three sort orders, each carrying the Chinese label shown in the UI.
 */
package net.ixlevia.app.ui.screens

/**
 * 排序方式，[label] 为界面显示文字。
 */
enum class SortMode(val label: String) {
    Name("名称"),
    Cheapest("最低价"),
    Expensive("最高价"),
}
