/*
 * Publishes an announcement from a coroutine on the given scope, holding a busy flag true for the
 * whole attempt. Success shows a confirmation, reloads session status, then returns to Route.Main;
 * failure shows the exception message or a fallback text.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.SiteStatus

internal class PublishAnnouncement(
    private val scope: CoroutineScope,
    private val publishBusy: MutableState<Boolean>,
    private val repo: LeafRepo,
    private val status: SiteStatus?,
    private val snackbar: SnackbarHostState,
    private val session: SessionStore,
    private val route: MutableState<Route>,
) : (String, String) -> Unit {
    override fun invoke(content: String, type: String) {
        scope.launch {
            publishBusy.value = true
            runCatching {
                // Uses the status snapshot captured at construction; a null status sends an empty
                // list.
                val current = status?.announcements.orEmpty()
                repo.publishAnnouncement(
                    content = content,
                    type = type,
                    currentAnnouncements = current,
                )
            }.onSuccess {
                snackbar.showSnackbar("公告已发布,网页端同步生效")
                session.loadStatus()
                route.value = Route.Main
            }.onFailure {
                snackbar.showSnackbar(it.message ?: "发布失败")
            }
            // Cleared after either outcome, but only once the suspending snackbar call has
            // returned.
            publishBusy.value = false
        }
    }
}
