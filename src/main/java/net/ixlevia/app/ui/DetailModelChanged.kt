/*
 * Callback that stores the chosen pricing model as the current detail selection.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.PerfDetail
import net.ixlevia.app.data.PricingModel

internal class DetailModelChanged(
    private val detailModel: MutableState<PricingModel?>,
    private val detailPerf: MutableState<PerfDetail?>
) : (PricingModel) -> Unit {
    override fun invoke(m: PricingModel) {
        // Performance detail is cleared only when modelName differs, so re-selecting the same
        // model keeps what was loaded.
        if (detailModel.value?.modelName != m.modelName) detailPerf.value = null
        detailModel.value = m
    }
}
