/*
 * Models one API entry for kotlinx serialization; fields missing from input take these defaults.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ApiInfo(
    val id: Int = 0,
    val url: String = "",
    val route: String = "",
    val description: String = "",
    val color: String = "blue"
)
