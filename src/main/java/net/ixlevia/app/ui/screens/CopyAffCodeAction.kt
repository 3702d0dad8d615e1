/*
 * Function object that, when invoked, passes the account's aff code and a fixed label to onCopy.
 */
package net.ixlevia.app.ui.screens

internal class CopyAffCodeAction(
    private val onCopy: (String, String) -> Unit,
    private val ui: AccountUi,
) : () -> Unit {
    override operator fun invoke() = onCopy(ui.affCode, "邀请码")
}
