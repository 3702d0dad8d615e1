/*
 * Converts an entered yuan amount to quota units, sends it to onManage as an add_quota request
 * with the chosen mode, then clears the quota target.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.UserDto

internal class QuotaSubmitAction(
    private val yuan: Double,
    private val quotaPerUnit: Double,
    private val onManage: (UserDto, String, Int, String) -> Unit,
    private val target: UserDto,
    private val quotaMode: MutableState<String>,
    private val quotaTarget: MutableState<UserDto?>,
) : Function0<Unit> {
    public override fun invoke() {
        // Clamp to signed int32 to prevent overflow
        val amount = Math.round(yuan * quotaPerUnit).coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
        onManage(target, "add_quota", amount, getQuotaMode(quotaMode))
        setQuotaTarget(quotaTarget, null)
    }
}
