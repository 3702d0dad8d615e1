package net.ixlevia.app.ui.screens

// 空回调
private val MarketScreenNoop: () -> Unit = {}
