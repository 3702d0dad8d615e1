/*
 * Clears the published FreeEgg through the repository; on success it empties eggState, shows a
 * snackbar, then returns to the main route's egg tab, and on failure it only shows the error
 * message or a fallback.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.FreeEgg
import net.ixlevia.app.data.LeafRepo

internal suspend fun revokeFreeEgg(
    repo: LeafRepo, snackbar: SnackbarHostState,
    eggState: MutableState<FreeEgg?>, routeState: MutableState<Route>, tabState: MutableState<Tab>,
) {
    runCatching { repo.clearFreeEgg() }
        .onSuccess {
            eggState.value = null
            snackbar.showSnackbar("已撤下")
            routeState.value = Route.Main; tabState.value = Tab.Egg
        }
        .onFailure { snackbar.showSnackbar(it.message ?: "撤下失败") }
}
