/*
 * Function object whose invocation simply forwards to the supplied onTransferAff callback, with no
 * arguments.
 */
package net.ixlevia.app.ui.screens

internal class TransferAffAction(
    private val onTransferAff: () -> Unit,
) : () -> Unit {
    override operator fun invoke() = onTransferAff()
}
