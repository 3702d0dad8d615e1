/*
 * Serializable pair of an id and a status; a missing field decodes as id 0 or status 1.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TokenStatusPatch(val id: Int = 0, val status: Int = 1)
