/*
 * Serializable login body of username and password, each defaulting to empty.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequestBody(
    val username: String = "",
    val password: String = "",
)
