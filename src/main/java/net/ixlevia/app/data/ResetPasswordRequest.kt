/*
 * Serializable email and token pair; empty-string defaults let absent keys decode.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(
    val email: String = "",
    val token: String = "",
)
