package net.ixlevia.app.ui.screens

/**
 * 控制台二级视图。
 */
enum class ConsoleDest { Tokens, Logs, TopUp, Checkin }
