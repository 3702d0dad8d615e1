package net.ixlevia.app.data

import kotlinx.serialization.Serializable

/**
 * Wraps a performance detail in a `{success, data}` envelope.
 */
@Serializable
data class PerfDetailEnvelope(
    val success: Boolean = false,
    val data: PerfDetail? = null,
)
