package net.ixlevia.app.data

import kotlinx.serialization.Serializable

/**
 * Wraps a performance summary payload in a `{ success, data }` envelope.
 */
@Serializable
data class PerfEnvelope(
    val success: Boolean = false,
    val data: PerfSummaryPayload? = null,
)
