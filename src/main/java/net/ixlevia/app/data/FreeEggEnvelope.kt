/*
 * Wraps an optional FreeEgg with a success flag and message; data defaults to null.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class FreeEggEnvelope(
    val success: Boolean = false,
    val message: String = "",
    val data: FreeEgg? = null,
)
