/*
 * Adapts revokeFreeEgg to a no-argument callback that launches it in the supplied scope.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.FreeEgg
import net.ixlevia.app.data.LeafRepo

internal class RevokeFreeEggClick(
    private val scope: CoroutineScope, private val repo: LeafRepo, private val snackbar: SnackbarHostState,
    private val eggState: MutableState<FreeEgg?>, private val routeState: MutableState<Route>, private val tabState: MutableState<Tab>
) : () -> Unit {
    override fun invoke() {
        // Revoking keeps no error state, so failures reach the user only through the snackbar.
        scope.launch { revokeFreeEgg(repo, snackbar, eggState, routeState, tabState) }
    }
}
