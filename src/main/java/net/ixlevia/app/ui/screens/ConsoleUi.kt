/*
 * Immutable snapshot of the console screen: load state, error text, user, tokens, logs, today's
 * quota and request totals, a float series, and the subscription with its plan title.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.Load
import net.ixlevia.app.data.LogDto
import net.ixlevia.app.data.TokenDto
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.data.UserSubscription

/**
 * Every field has a default, so ConsoleUi() is the idle state with no user, empty lists and zero
 * totals.
 */
data class ConsoleUi(
    val state: Load = Load.Idle,
    val error: String = "",
    val user: UserDto? = null,
    val tokens: List<TokenDto> = emptyList(),
    val logs: List<LogDto> = emptyList(),
    val todayQuota: Double = 0.0,
    val todayRequests: Int = 0,
    val series: List<Float> = emptyList(),
    val subscription: UserSubscription? = null,
    val planTitle: String = "",
)
