/*
 * Serializable wrapper for a paged response: success flag, message, and an optional Page of T.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PageEnvelope<T>(
    val success: Boolean = false,
    val message: String = "",
    val data: Page<T>? = null,
)
