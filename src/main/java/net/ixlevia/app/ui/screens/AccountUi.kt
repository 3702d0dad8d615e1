/*
 * Immutable account-screen state, changed through copy(); sessions and affiliate data carry their
 * own error strings beside the screen-wide error, and busy is a flag separate from state.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.Load
import net.ixlevia.app.data.LoginSessionDto
import net.ixlevia.app.data.SubscriptionSelf
import net.ixlevia.app.data.UserDto

data class AccountUi(
    val state: Load = Load.Idle,
    val error: String = "",
    val user: UserDto? = null,
    val sessions: List<LoginSessionDto> = emptyList(),
    val sessionsError: String = "",
    val affCode: String = "",
    val affQuota: Double = 0.0,
    val affCount: Int = 0,
    val affError: String = "",
    val subscription: SubscriptionSelf? = null,
    val busy: Boolean = false,
)
