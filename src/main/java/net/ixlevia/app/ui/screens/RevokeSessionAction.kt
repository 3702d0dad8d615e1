/*
 * Binds one session to the revoke callback, so a click passes exactly that session.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.LoginSessionDto

internal class RevokeSessionAction(
    private val onRevokeSession: (LoginSessionDto) -> Unit,
    private val session: LoginSessionDto,
) : () -> Unit {
    override fun invoke() { onRevokeSession(session) }
}
