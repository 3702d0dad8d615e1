/*
 * Publishes a FreeEgg built from a chosen token and reports the result. The key is fetched with
 * repo.tokenKey inside runCatching, so a failure there takes the same path as a failed publish: a
 * snackbar with the message or a fallback text, and eggState and eggErrorState unchanged. On
 * success the egg the repository returns, not the one built here, is stored and the egg error is
 * cleared.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.FreeEgg
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.TokenDto

internal suspend fun publishFreeEgg(
    repo: LeafRepo, dto: TokenDto, snackbar: SnackbarHostState,
    eggState: MutableState<FreeEgg?>, eggErrorState: MutableState<String?>,
    routeState: MutableState<Route>, tabState: MutableState<Tab>,
) {
    runCatching {
        // An unlimited token sends remainQuota 0.0; otherwise a negative remainQuota becomes 0.0.
        // The modelLimits value "a, ,b" becomes [a, b].
        repo.publishFreeEgg(
            FreeEgg(
                key = repo.tokenKey(dto.id),
                name = dto.name,
                remainQuota = if (dto.unlimitedQuota) 0.0 else dto.remainQuota.coerceAtLeast(0.0),
                unlimited = dto.unlimitedQuota,
                expiredTime = dto.expiredTime,
                models = dto.modelLimits.split(",").map { it.trim() }.filter { it.isNotEmpty() },
            )
        )
    }.onSuccess { published ->
        eggState.value = published; eggErrorState.value = null
        // showSnackbar suspends until the snackbar is dismissed, so moving to the main route's egg
        // tab waits for it.
        snackbar.showSnackbar("已放上「${published.name}」,所有用户都能看到了")
        routeState.value = Route.Main; tabState.value = Tab.Egg
    }.onFailure { snackbar.showSnackbar(it.message ?: "上架失败") }
}
