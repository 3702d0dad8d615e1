/*
 * Loads the published egg and its live balance into the egg page states, and supplies one-line
 * readers and writers for MutableState. A failed egg read keeps the old egg and only sets the
 * error text; the loading flag is cleared on both paths.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.EggBilling
import net.ixlevia.app.data.FreeEgg
import net.ixlevia.app.data.LeafRepo

/**
 * 读已上架的鸡蛋，再用鸡蛋自己的 key 读实时余额（读不到时 live 为 null，页面退回上架时的数值）。
 * 加载标志由调用方先拉起，这里只在结束时放下。
 */
internal suspend fun loadEgg(
    repo: LeafRepo,
    eggError: MutableState<String?>,
    egg: MutableState<FreeEgg?>,
    eggLive: MutableState<EggBilling?>,
    eggLiveAt: MutableState<Long>,
    eggLoading: MutableState<Boolean>,
) {
    runCatching { repo.freeEgg() }
        .onSuccess { e ->
            egg.value = e
            eggError.value = null
            // Live billing is read only for a non-blank key; any failure there is swallowed into
            // null and does not set eggError.
            eggLive.value = e?.key?.takeIf { it.isNotBlank() }?.let { runCatching { repo.eggBilling(it) }.getOrNull() }
            // Epoch seconds of the successful live read, or 0 when none was made.
            eggLiveAt.value = if (eggLive.value != null) System.currentTimeMillis() / 1000 else 0L
        }
        .onFailure { eggError.value = it.message ?: "读取失败" }
    // Outside runCatching, so the flag drops after success and failure alike.
    eggLoading.value = false
}

// MutableState 的读写（属性委托展开后的形态）
internal fun readEgg(state: MutableState<FreeEgg?>): FreeEgg? = state.value
internal fun readEggLoading(state: MutableState<Boolean>): Boolean = state.value
internal fun readEggError(state: MutableState<String?>): String? = state.value
internal fun readEggLive(state: MutableState<EggBilling?>): EggBilling? = state.value
internal fun readEggLiveAt(state: MutableState<Long>): Long = state.value
internal fun writeEggLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun writeTab(state: MutableState<Tab>, value: Tab) { state.value = value }
internal fun writeRoute(state: MutableState<Route>, value: Route) { state.value = value }
internal fun setRoute(state: MutableState<Route>, value: Route) { state.value = value }
