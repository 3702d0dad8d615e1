/*
 * Reacts to a failed human verification by discarding the token and telling the user why.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 人机校验未通过时的回调：清空 token，并用 snackbar 显示错误信息。
 */
internal class CheckinMessageHandler(
    private val checkinToken: MutableState<String>,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : (String) -> Unit {
    override fun invoke(message: String) {
        // The token is cleared before the snackbar is launched, so a check-in tap is blocked right
        // away when verification is required.
        checkinToken.value = ""
        scope.launch { snackbar.showSnackbar("人机校验未通过:$message") }
    }
}
