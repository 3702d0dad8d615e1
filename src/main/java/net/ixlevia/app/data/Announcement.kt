package net.ixlevia.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 站点公告（SiteStatus.announcements 的一项）。 */
@Serializable
data class Announcement(
    val id: Int = 0,
    val type: String = "",
    val content: String = "",
    @SerialName("publish_date") val publishDate: String = "",
)
