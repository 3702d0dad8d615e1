/*
 * Zero-argument action that starts loadAdmin in a new coroutine on the given scope and passes it
 * the admin state, client and repository; invoke returns without waiting.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.ui.screens.AdminUi

internal class LoadAdminLauncher(
    private val scope: CoroutineScope,
    private val admin: MutableState<AdminUi>,
    private val api: ApiClient,
    private val repo: LeafRepo
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            loadAdmin(admin, api, repo)
        }
    }
}
