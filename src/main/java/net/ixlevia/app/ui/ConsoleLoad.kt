/*
 * Builds the console state from a run of sequential calls and replaces it in one write, or marks
 * it Failed while keeping old data. Profile, today's usage, logs and tokens are required;
 * subscription and plan title are optional and fall back to null and an empty string.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.ConsoleUi

/**
 * 控制台数据：用户与余额、今日消耗与请求数、最近请求、令牌、生效中的订阅与套餐名。
 * 未登录（user 为 null）时只清空。
 */
internal suspend fun loadConsole(
    console: MutableState<ConsoleUi>,
    user: UserDto?,
    api: ApiClient,
    session: SessionStore,
    repo: LeafRepo,
) {
    // Returns early only when there is neither a user nor a stored session; either one is enough
    // to load.
    if (user == null && !api.hasSession()) {
        console.value = ConsoleUi()
        return
    }
    console.value = console.value.copy(state = Load.Loading, error = "")
    runCatching {
        val me = session.fetchSelf() ?: user
        // usage(1) covers today from UTC midnight up to now.
        val today = repo.usage(1)
        val logs = repo.logs(1, 10).items
        val tokens = repo.tokens(1, 50).items
        // Only the first subscription entry is used; any failure here yields null instead of
        // failing the console.
        val sub = runCatching { repo.subscriptionSelf().subscriptions.firstOrNull()?.subscription }.getOrNull()
        // The title is looked up by planId in the plan list; no match or a failed call gives an
        // empty title, and no subscription skips the call.
        val planTitle = sub?.let { s -> runCatching { repo.plans().firstOrNull { it.id == s.planId }?.title }.getOrNull() }.orEmpty()
        ConsoleUi(
            state = Load.Ready,
            user = me,
            tokens = tokens,
            logs = logs,
            todayQuota = today.sumOf { it.quota }.toDouble(),
            todayRequests = today.sumOf { it.count },
            series = today.sortedBy { it.createdAt }.map { it.quota.toFloat() },
            subscription = sub,
            planTitle = planTitle,
        )
    }.onSuccess { console.value = it }
        .onFailure { console.value = console.value.copy(state = Load.Failed(it.message ?: "读取失败"), error = it.message ?: "读取失败") }
}
