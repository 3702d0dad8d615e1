/*
 * Enumerates four notification kinds, each paired with a Chinese label string.
 */
package net.ixlevia.app.data

enum class NotifyKind(val label: String) {
    Announcement("公告"),
    Update("更新"),
    Balance("余额"),
    System("系统"),
}
