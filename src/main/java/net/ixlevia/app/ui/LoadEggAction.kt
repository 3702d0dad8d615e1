/*
 * Wraps loadEgg as a suspending function value that takes a CoroutineScope, so a caller can run it
 * from inside a coroutine. Each call forwards the repository and the same five state holders
 * captured at construction, and loadEgg does all the work.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.ixlevia.app.data.EggBilling
import net.ixlevia.app.data.FreeEgg
import net.ixlevia.app.data.LeafRepo

internal class LoadEggAction(
    private val repo: LeafRepo,
    private val eggError: MutableState<String?>,
    private val egg: MutableState<FreeEgg?>,
    private val eggLive: MutableState<EggBilling?>,
    private val eggLiveAt: MutableState<Long>,
    private val eggLoading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadEgg(repo, eggError, egg, eggLive, eggLiveAt, eggLoading)
    }
}
