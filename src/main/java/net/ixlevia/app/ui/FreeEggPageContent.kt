package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.EggBilling
import net.ixlevia.app.data.FreeEgg
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.FreeEggScreen

internal class FreeEggPageContent(
    private val user: UserDto?,
    private val money: (Double) -> String,
    private val eggState: MutableState<FreeEgg?>,
    private val eggLoadingState: MutableState<Boolean>,
    private val eggErrorState: MutableState<String?>,
    private val eggLiveState: MutableState<EggBilling?>,
    private val eggLiveAtState: MutableState<Long>,
    private val tabState: MutableState<Tab>,
    private val copier: (String) -> Unit,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val repo: LeafRepo,
    private val routeState: MutableState<Route>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, i: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((i and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2055776476,
                    i,
                    -1,
                    "net.ixlevia.app.ui.LeafAppContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LeafApp.kt:2145)",
                )
            }
            val egg = readEgg(eggState)
            val z = readEggLoading(eggLoadingState)
            val s = readEggError(eggErrorState)
            // Roles of 10 or above set this flag. A null user counts as role 0, so it stays false.
            val z1 = (user?.role ?: 0) >= 10
            val billing = readEggLive(eggLiveState)
            val l = readEggLiveAt(eggLiveAtState)
            val function = money
            composer.startReplaceableGroup(130736318)
            val state = tabState
            // Remembered per composition slot, so the same tab-switch lambda is reused across
            // recompositions instead of being rebuilt.
            var o = composer.rememberedValue()
            if (o == Composer.Empty) {
                o = { writeTab(state, Tab.Market) }
                composer.updateRememberedValue(o)
            }
            val function1 = o as kotlin.jvm.functions.Function0<Unit>
            composer.endReplaceableGroup()
            // Copies the text, then shows a snackbar naming the label. The snackbar runs in the
            // scope, so this returns immediately.
            val function2: (String, String) -> Unit = fun(text, label) {
                copier(text)
                scope.launch {
                    snackbar.showSnackbar("已复制$label")
                }
            }
            val function3 = fun() {
                scope.launch {
                    // Loading is raised before the fetch starts, so the screen shows progress
                    // while loadEgg runs.
                    writeEggLoading(eggLoadingState, true)
                    loadEgg(repo, eggErrorState, eggState, eggLiveState, eggLiveAtState, eggLoadingState)
                }
            }
            composer.startReplaceableGroup(130754825)
            val state1 = routeState
            // Same remembered pattern: one lambda that opens FreeEggManage, kept across
            // recompositions.
            var o1 = composer.rememberedValue()
            if (o1 == Composer.Empty) {
                o1 = { writeRoute(state1, Route.FreeEggManage) }
                composer.updateRememberedValue(o1)
            }
            val function4 = o1 as kotlin.jvm.functions.Function0<Unit>
            composer.endReplaceableGroup()
            FreeEggScreen(egg, z, s, z1, function, function1, function2, function3, function4, billing, l, null, composer, 100859912, 0, 2048)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
