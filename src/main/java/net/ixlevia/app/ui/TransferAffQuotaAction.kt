/*
 * Implements a no-argument callback that moves the current rebate quota into the balance. It reads
 * the amount from the account state and asks the repo to transfer it. On success it reloads
 * account and console state, then shows the amount formatted by money in a snackbar. On failure it
 * shows the exception message, or a fallback text.
 */
package net.ixlevia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.ui.screens.AccountUi
import net.ixlevia.app.ui.screens.ConsoleUi

/** 「转入余额」按钮动作:把当前返利额度转进余额,转账后刷新账户+控制台。 */
internal class TransferAffQuotaAction(
    private val scope: CoroutineScope,
    private val account: MutableState<AccountUi>,
    private val repo: LeafRepo,
    private val snackbar: SnackbarHostState,
    private val money: (Double) -> String,
    private val user: UserDto?,
    private val session: SessionStore,
    private val console: MutableState<ConsoleUi>,
    private val api: ApiClient,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The amount is read once, when the coroutine starts. The same Long is sent to the
            // repo and, converted to Double, shown in the success message.
            val amount = account.value.affQuota.toLong()
            // showSnackbar suspends until the message is dismissed, so account and console reload
            // before it.
            runCatching { repo.transferAffQuota(amount) }
                .onSuccess { loadAccount(account, user, session, repo); loadConsole(console, user, api, session, repo); snackbar.showSnackbar("已把 ${money(amount.toDouble())} 转进余额") }
                .onFailure { snackbar.showSnackbar(it.message ?: "转入失败") }
        }
    }
}
