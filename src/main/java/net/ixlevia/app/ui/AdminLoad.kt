/*
 * Fills the admin overview and the channel list page. loadAdmin sets Loading, then runs its calls
 * in sequence (site status, channels, users, today's stats, the enabled count, redemptions) and
 * builds a fresh AdminUi; any failure marks the page Failed while keeping the data already shown.
 * loadChannels reloads one filtered page into its own state.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.ui.screens.AdminUi
import net.ixlevia.app.ui.screens.ChannelFilter
import net.ixlevia.app.ui.screens.ChannelsUi

/** 管理页总览：渠道（含在线数）、用户数与最近用户、兑换码、全站今日消耗；金额按站点的额度比例显示。 */
internal suspend fun loadAdmin(admin: MutableState<AdminUi>, api: ApiClient, repo: LeafRepo) {
    admin.value = admin.value.copy(state = Load.Loading, error = "")
    runCatching {
        // A separate SessionStore is made here only to load site status; its money function is
        // what the admin page uses to format amounts.
        val store = SessionStore(api).also { it.loadStatus() }
        val channels = repo.channels("", 1, 100)
        val users = repo.users("", 1, 10)
        // Destructured from the pair returned by siteStat: today's quota and request count.
        val (spend, requests) = repo.siteStat()
        // enabledCount asks for a one-item page filtered to enabled channels and reads only its
        // total, so it covers every channel, not just the first 100.
        AdminUi(
            state = Load.Ready,
            channels = channels.items,
            channelTotal = channels.total,
            enabledCount = repo.channels(ChannelFilter.Enabled.status, 1, 1).total,
            users = users.items,
            userTotal = users.total,
            redemptions = repo.redemptions(1, 50).items,
            money = store::money,
            siteSpend = spend,
            siteRequests = requests,
        )
    }.onSuccess { admin.value = it }
        .onFailure { admin.value = admin.value.copy(state = Load.Failed(it.message ?: "读取失败"), error = it.message ?: "读取失败") }
}

/** 渠道页列表：按筛选（全部 / 在线 / 不可用）读第一页 100 个。 */
internal suspend fun loadChannels(out: MutableState<ChannelsUi>, repo: LeafRepo, filter: ChannelFilter) {
    out.value = out.value.copy(state = Load.Loading, error = "")
    // enabled counts status 1 among at most 100 loaded items, so with more channels it can be
    // lower than the server's total.
    runCatching { repo.channels(filter.status, 1, 100) }
        .onSuccess { p -> out.value = out.value.copy(state = Load.Ready, items = p.items, total = p.total, enabled = p.items.count { it.status == 1 }) }
        .onFailure { out.value = out.value.copy(state = Load.Failed(it.message ?: "读取失败"), error = it.message ?: "读取失败") }
}
