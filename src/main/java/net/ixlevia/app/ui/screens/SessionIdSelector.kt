/*
 * Function object that maps a login session to its sid string.
 */
package net.ixlevia.app.ui.screens

import net.ixlevia.app.data.LoginSessionDto

internal object SessionIdSelector : (LoginSessionDto) -> String {
    override fun invoke(it: LoginSessionDto): String = it.sid
}
