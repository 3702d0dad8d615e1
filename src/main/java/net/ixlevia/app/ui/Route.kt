/*
 * Sealed set of sub-page destinations, so a when over Route can be exhaustive without an else
 * branch.
 */
package net.ixlevia.app.ui

// 子页路由;TokenEdit 与 AnnouncementDetail 带参数,其余无参。
internal sealed interface Route {
    data object Chat : Route
    data object Main : Route
    data object Tokens : Route
    /**
     * id is nullable, so a TokenEdit route can be built without an id.
     */
    data class TokenEdit(val id: Int?) : Route
    data object Usage : Route
    data object TopUp : Route
    data object Checkin : Route
    data object Account : Route
    data object Redemptions : Route
    data object Channels : Route
    data object FreeEggManage : Route
    // 管理员发公告
    data object PublishAnnouncement : Route
    data object Users : Route
    data object Logs : Route
    data object Settings : Route
    data object Changelog : Route
    data object Subscription : Route
    data object Register : Route
    // 公告正文详情页
    data class AnnouncementDetail(val title: String, val body: String, val stamp: String) : Route
}
