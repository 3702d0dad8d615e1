/*
 * Serializable registration payload; fields default to empty strings so absent keys still decode,
 * and two use snake_case wire names.
 */
package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val username: String = "",
    val password: String = "",
    val email: String = "",
    @SerialName("verification_code") val verificationCode: String = "",
    @SerialName("aff_code") val affCode: String = "",
)
