/*
 * Reads the egg tab's state holders and hands their values to FreeEggScreen, together with
 * callbacks for going back, copying, refreshing and opening management. Refresh sets the loading
 * flag and then launches loadEgg, which receives every egg state holder to fill in.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.EggBilling
import net.ixlevia.app.data.FreeEgg
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.FreeEggScreen

/** 鸡蛋 tab 的页面内容（LeafAppContent 里包在 SubShell 中）。 */
@Composable
internal fun FreeEggPageContent(
    user: UserDto?,
    money: (Double) -> String,
    eggState: MutableState<FreeEgg?>,
    eggLoadingState: MutableState<Boolean>,
    eggErrorState: MutableState<String?>,
    eggLiveState: MutableState<EggBilling?>,
    eggLiveAtState: MutableState<Long>,
    tabState: MutableState<Tab>,
    copier: (String) -> Unit,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    repo: LeafRepo,
    routeState: MutableState<Route>,
) {
            val egg = readEgg(eggState)
            val loading = readEggLoading(eggLoadingState)
            val error = readEggError(eggErrorState)
            // A missing user counts as role 0, so only roles of 10 or more get admin rights. For
            // example, role 9 gives false.
            val isAdmin = (user?.role ?: 0) >= 10
            val billing = readEggLive(eggLiveState)
            val liveCheckedAt = readEggLiveAt(eggLiveAtState)
            // Remembered, so the same back callback instance is kept across recompositions.
            val onBack = remember { SelectMarketTab(tabState) }
            val onCopy: (String, String) -> Unit = fun(text, label) {
                copier(text)
                // Showing the snackbar suspends, so it runs in the scope after the text has
                // already been copied.
                scope.launch {
                    snackbar.showSnackbar("已复制$label")
                }
            }
            val onRefresh = fun() {
                scope.launch {
                    // The flag is set before the request starts, so the screen shows progress
                    // right away.
                    writeEggLoading(eggLoadingState, true)
                    loadEgg(repo, eggErrorState, eggState, eggLiveState, eggLiveAtState, eggLoadingState)
                }
            }
            val onManage = remember { { writeRoute(routeState, Route.FreeEggManage) } }
            FreeEggScreen(egg, loading, error, isAdmin, money, onBack, onCopy, onRefresh, onManage, billing, liveCheckedAt)
}
