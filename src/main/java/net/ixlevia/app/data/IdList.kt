/*
 * Serializable wrapper for integer ids; a missing ids field decodes as an empty list.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class IdList(val ids: List<Int> = emptyList())
