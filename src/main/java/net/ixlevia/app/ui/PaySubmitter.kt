/*
 * Each call runs one top-up payment in scope and shares paying with the UI. It reuses loadTopUp to
 * refill the top-up states once the gateway has been opened.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Load
import net.ixlevia.app.data.TopUpOptions
import net.ixlevia.app.data.TopUpRecord

/**
 * 充值提交：
 * 置 paying→requestPay→成功则打开支付网关并延迟刷新充值数据，失败则 Snackbar 提示→解除 paying。
 */
internal class PaySubmitter(
    private val scope: CoroutineScope,
    private val paying: MutableState<Boolean>,
    private val repo: LeafRepo,
    private val opener: (url: String, params: Map<String, String>) -> Unit,
    private val topupState: MutableState<Load>,
    private val topupError: MutableState<String?>,
    private val topupInfo: MutableState<TopUpOptions?>,
    private val topupRecords: MutableState<List<TopUpRecord>>,
    private val snackbar: SnackbarHostState,
) : (Long, String) -> Unit {
    /**
     * yuan and method go straight to requestPay unchecked, and each call launches its own
     * coroutine even while paying is already true.
     */
    override fun invoke(yuan: Long, method: String) {
        scope.launch {
            paying.value = true
            runCatching { repo.requestPay(yuan, method) }
                .onSuccess { r ->
                    opener(r.url, r.params)
                    // 稍等片刻后刷新充值页
                    delay(1500)
                    loadTopUp(topupState, topupError, topupInfo, repo, topupRecords)
                }
                .onFailure { snackbar.showSnackbar(it.message ?: "发起支付失败") }
            // This line is reached after either branch, because runCatching turns a requestPay
            // error into a failure result instead of throwing.
            paying.value = false
        }
    }
}
