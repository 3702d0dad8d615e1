/*
 * Provides a zero-argument callback whose invoke does nothing and returns Unit.
 */
package net.ixlevia.app.ui.screens

internal object NoOpOpenDownload : Function0<Unit> {
    override fun invoke() {}
}
