/*
 * Sealed load states (idle, loading, ready, or failed with a message), so a when over Load can be
 * exhaustive.
 */
package net.ixlevia.app.data

sealed interface Load {
    data object Idle : Load
    data object Loading : Load
    data object Ready : Load
    data class Failed(val message: String) : Load
}
