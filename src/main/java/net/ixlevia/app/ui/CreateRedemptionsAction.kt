/*
 * Converts an amount in yuan into quota and asks the repo to create count redemption codes with
 * that quota. On success it reports the result in a snackbar and reloads the list into the shared
 * states; on failure it shows the error.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.RedemptionDto
import net.ixlevia.app.data.SessionStore

/** 批量生成兑换码：金额(元)换算为额度后创建,成功后刷新列表。 */
internal class CreateRedemptionsAction(
    private val scope: CoroutineScope,
    private val session: SessionStore,
    private val repo: LeafRepo,
    private val snackbar: SnackbarHostState,
    private val money: (Double) -> String,
    private val redState: MutableState<Load>,
    private val redError: MutableState<String>,
    private val redList: MutableState<List<RedemptionDto>>,
) : (String, Double, Int) -> Unit {
    override fun invoke(name: String, yuan: Double, count: Int) {
        scope.launch {
            // Rounds to the nearest long, then clamps to 0..Int.MAX_VALUE before narrowing, so a
            // negative amount becomes 0. For example, 2.5 yuan with quotaPerUnit 500000 gives
            // 1250000.
            val quota = Math.round(yuan * session.quotaPerUnit).coerceIn(0, Int.MAX_VALUE.toLong()).toInt()
            runCatching { repo.createRedemptions(name, quota, count) }
                .onSuccess {
                    // Shows the clamped quota formatted by money, not the yuan that was typed in.
                    snackbar.showSnackbar("已生成 $count 个兑换码,每个 ${money(quota.toDouble())}")
                    loadRedemptions(redState, redError, repo, redList)
                }
                .onFailure { e -> snackbar.showSnackbar(e.message ?: "生成失败") }
        }
    }
}
