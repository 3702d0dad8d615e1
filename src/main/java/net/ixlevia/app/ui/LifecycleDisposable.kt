/*
 * Acts as a Compose disposable-effect result that unregisters one lifecycle observer from its
 * owner's lifecycle.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Compose runs this when the effect leaves composition or restarts its keys.
     */
    override fun dispose() { lifecycleOwner.lifecycle.removeObserver(observer) }
}
