/*
 * Loads performance detail for one pricing model in the background, setting the loading flag
 * before the launch and clearing it only after the request has ended.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.PerfDetail
import net.ixlevia.app.data.PricingModel

internal class LoadPerfDetail(
    private val detailPerfLoading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val detailPerf: MutableState<PerfDetail?>,
    private val repo: LeafRepo,
    private val model: PricingModel
) : () -> Unit {
    override fun invoke() {
        detailPerfLoading.value = true
        scope.launch {
            // Any failure becomes null, so a failed fetch also clears detail loaded earlier; 24 is
            // passed through unchanged.
            detailPerf.value = runCatching { repo.perfDetail(model.modelName, 24) }.getOrNull()
            detailPerfLoading.value = false
        }
    }
}
