package net.ixlevia.app.ui.screens

// 过期时间选项
private data class ExpiryOption(val label: String, val days: Long)
