/*
 * Opens the auto-start settings via BackgroundPermission with api.appContext. It changes no state.
 */
package net.ixlevia.app.ui

import net.ixlevia.app.BackgroundPermission
import net.ixlevia.app.data.ApiClient

// 允许自启动:打开自启动设置页
internal class OpenAutoStartSettings(
    private val api: ApiClient,
) : () -> Unit {
    override fun invoke() {
        BackgroundPermission.openAutoStartSettings(api.appContext)
    }
}
