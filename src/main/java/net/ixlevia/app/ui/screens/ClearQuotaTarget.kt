/*
 * Clears the quota target without calling onManage; quota value and mode keep their contents.
 */
package net.ixlevia.app.ui.screens

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.UserDto

internal class ClearQuotaTarget(
    private val quotaTarget: MutableState<UserDto?>,
) : Function0<Unit> {
    public override fun invoke() {
        setQuotaTarget(quotaTarget, null)
    }
}
