/*
 * Serializable request naming a user id, an action, a value and a mode.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ManageUserRequest(
    val id: Int = 0,
    val action: String = "",
    val value: Int = 0,
    val mode: String = "",
)
