/*
 * Loads the account page into one MutableState: it first marks it Loading, then builds a Ready
 * copy from the profile, login sessions and subscription and writes it back in a single step. Only
 * the profile fetch can fail the whole load; sessions and subscription are each wrapped, so their
 * failure only leaves an error text or a null.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.AccountUi

/**
 * 账号页数据：资料与邀请返利（来自 /api/user/self）、登录设备、订阅与计费偏好。
 * 设备列表读失败只写 sessionsError，不算整页失败；读不到资料时退回传入的 user。
 */
internal suspend fun loadAccount(
    account: MutableState<AccountUi>,
    user: UserDto?,
    session: SessionStore,
    repo: LeafRepo,
) {
    // Clearing the error here lets a retry hide the previous failure while loading.
    account.value = account.value.copy(state = Load.Loading, error = "")
    runCatching {
        val me = session.fetchSelf() ?: user
        // Kept as a Result so both the list and its error text can be taken from the same attempt.
        val sessions = runCatching { repo.sessions() }
        account.value.copy(
            state = Load.Ready,
            user = me,
            sessions = sessions.getOrDefault(emptyList()),
            sessionsError = sessions.exceptionOrNull()?.let { it.message ?: "读取登录设备失败" }.orEmpty(),
            affCode = me?.affCode.orEmpty(),
            affQuota = me?.affQuota ?: 0.0,
            affCount = me?.affCount ?: 0,
            subscription = runCatching { repo.subscriptionSelf() }.getOrNull(),
        )
    }.onSuccess { account.value = it }
        .onFailure { account.value = account.value.copy(state = Load.Failed(it.message ?: "读取失败"), error = it.message ?: "读取失败") }
}
