/*
 * Wraps loadCheckin as a suspend callable object, so a caller can refresh the check-in data
 * without passing the four state holders again.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.CheckinPayload
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load

/**
 * 重新调用 [loadCheckin]，把签到数据刷新一次。
 */
internal class CheckinReload(
    private val checkinState: MutableState<Load>,
    private val checkinError: MutableState<String>,
    private val repo: LeafRepo,
    private val checkinData: MutableState<CheckinPayload?>,
) {
    suspend operator fun invoke() = loadCheckin(checkinState, checkinError, repo, checkinData)
}
