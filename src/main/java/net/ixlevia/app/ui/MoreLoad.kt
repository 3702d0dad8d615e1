/*
 * Loads data for the top-up, subscription, check-in, user list and redemption screens through one
 * helper, loadInto. The helper sets a Load state to Loading, runs a fetch, then either writes the
 * result and sets Ready or reports the message and sets Failed. Callers own every state holder.
 * loadUsers adds a shared sequence counter so that only the newest request writes its list.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.CheckinPayload
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.RedemptionDto
import net.ixlevia.app.data.SubscriptionPlan
import net.ixlevia.app.data.TopUpOptions
import net.ixlevia.app.data.TopUpRecord
import net.ixlevia.app.data.UserDto

/** 通用读取：置 Loading → 成功写入数据并 Ready，失败记下错误并 Failed。 */
private suspend fun <T> loadInto(state: MutableState<Load>, onError: (String) -> Unit, fetch: suspend () -> T, onData: (T) -> Unit) {
    // Loading is set before the fetch suspends, so the screen shows progress at once.
    state.value = Load.Loading
    // onData runs before Ready is set, so the data is already in place when the screen sees Ready.
    runCatching { fetch() }
        .onSuccess { onData(it); state.value = Load.Ready }
        .onFailure { val m = it.message ?: "读取失败"; onError(m); state.value = Load.Failed(m) }
}

/** 充值配置与本人充值记录。 */
internal suspend fun loadTopUp(
    topupState: MutableState<Load>,
    topupError: MutableState<String?>,
    topupInfo: MutableState<TopUpOptions?>,
    repo: LeafRepo,
    topupRecords: MutableState<List<TopUpRecord>>,
) = loadInto(topupState, { topupError.value = it }, { repo.topUpInfo() to repo.topUpRecords() }) { (info, records) ->
    topupInfo.value = info
    // Both calls run in one fetch, so nothing is written unless the info and the records both
    // succeed.
    topupRecords.value = records
}

/** 可购买的订阅套餐。 */
internal suspend fun loadSubscriptions(state: MutableState<Load>, error: MutableState<String?>, repo: LeafRepo, plans: MutableState<List<SubscriptionPlan>>) =
    loadInto(state, { error.value = it }, { repo.plans() }) { plans.value = it }

/** 签到状态与本月记录（CheckinLauncher / CheckinReload / 签到后共用）。 */
internal suspend fun loadCheckin(state: MutableState<Load>, error: MutableState<String>, repo: LeafRepo, data: MutableState<CheckinPayload?>) =
    loadInto(state, { error.value = it }, { repo.checkin() }) { data.value = it }

/** 最近一次发起的用户读取的序号。 */
private var usersLoadSeq = 0

/** 用户列表（按关键字搜索）与总数；先发后到的旧结果不覆盖后发起的那次。 */
internal suspend fun loadUsers(
    state: MutableState<Load>,
    error: MutableState<String?>,
    repo: LeafRepo,
    list: MutableState<List<UserDto>>,
    total: MutableState<Int>,
    query: String,
) {
    // The counter is file-level and shared by every caller. Example: call A gets 1 and call B gets
    // 2; when A's result arrives the counter is 2, so A's data is dropped.
    val seq = ++usersLoadSeq
    loadInto(state, { error.value = it }, { repo.users(query, 1, 100) }) {
        // The check guards only the list and total writes; loadInto still updates the state and
        // error for every call.
        if (seq != usersLoadSeq) return@loadInto
        list.value = it.items
        total.value = it.total
    }
}

/** 兑换码列表。 */
internal suspend fun loadRedemptions(state: MutableState<Load>, error: MutableState<String>, repo: LeafRepo, list: MutableState<List<RedemptionDto>>) =
    loadInto(state, { error.value = it }, { repo.redemptions(1, 100).items }) { list.value = it }
