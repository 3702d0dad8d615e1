/*
 * Each call looks up the payable amount for a yuan value in its own coroutine in scope.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo

/**
 * 按金额查询应付金额，失败时置为空串。
 */
internal class PayableLoader(
    private val scope: CoroutineScope,
    private val payable: MutableState<String?>,
    private val repo: LeafRepo,
) : (Long) -> Unit {
    override fun invoke(yuan: Long) {
        // Overlapping calls can finish out of order, so payable holds whichever result lands last.
        scope.launch { payable.value = runCatching { repo.payableAmount(yuan) }.getOrDefault("") }
    }
}
