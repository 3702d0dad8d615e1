/*
 * Asks BackgroundPermission to request ignoring battery optimizations, using api.appContext. This
 * callback changes no app state.
 */
package net.ixlevia.app.ui

import net.ixlevia.app.BackgroundPermission
import net.ixlevia.app.data.ApiClient

// 允许后台活动:请求忽略电池优化
internal class RequestBatteryOptimizationIgnore(
    private val api: ApiClient,
) : () -> Unit {
    override fun invoke() {
        BackgroundPermission.requestIgnoreBatteryOptimizations(api.appContext)
    }
}
