/*
 * Holds one serializable description, and a missing desc key decodes to its default.
 */
package net.ixlevia.app.data

import kotlinx.serialization.Serializable

@Serializable
data class UserGroupInfo(
    val desc: String = "",
)
