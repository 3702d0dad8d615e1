/*
 * Adapts publishFreeEgg to a one-argument callback that takes the chosen token; each invocation
 * launches the publish in the supplied scope and returns without waiting.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.FreeEgg
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.TokenDto

internal class PublishFreeEggClick(
    private val scope: CoroutineScope, private val repo: LeafRepo, private val snackbar: SnackbarHostState,
    private val eggState: MutableState<FreeEgg?>, private val eggErrorState: MutableState<String?>,
    private val routeState: MutableState<Route>, private val tabState: MutableState<Tab>
) : (TokenDto) -> Unit {
    override fun invoke(token: TokenDto) {
        // If the scope is cancelled before the snackbar is dismissed, the route and tab changes
        // never happen.
        scope.launch { publishFreeEgg(repo, token, snackbar, eggState, eggErrorState, routeState, tabState) }
    }
}
