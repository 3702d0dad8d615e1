/*
 * Serializable holder that carries a single key string.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

/**
 * The default lets decoding succeed when the key field is absent.
 */
@Serializable
data class TokenKeyPayload(
    val key: String = "",
)
