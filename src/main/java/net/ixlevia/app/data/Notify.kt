/*
 * Converts server announcements into notification items and compares version strings segment by
 * segment. Both converters build identical NotifyItems, setting read status by whether the
 * stringified id is in readIds and taking the time from parsePublishDate.
 */
package net.ixlevia.app.data

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** 公告 → 通知（正文去掉首尾空白） */
fun toNotifyItem(announcement: Announcement, readIds: Set<String>, now: Long): NotifyItem {
    val tag = when (announcement.type) {
        "success" -> ""
        "error" -> ""
        "warning" -> ""
        else -> ""
    }
    return NotifyItem(
        id = "${announcement.id}",
        title = tag,
        body = announcement.content.trim(),
        kind = NotifyKind.Announcement,
        time = parsePublishDate(announcement.publishDate).takeIf { it > 0 } ?: now,
        read = "${announcement.id}" in readIds,
    )
}

/** 服务器 publish_date → epoch 秒（按 UTC 解析）；解析失败/为空返回 0 */
fun parsePublishDate(raw: String): Long {
    if (raw.isBlank()) return 0L
    val fmts = listOf(
        "", "", "", "",
    )
    for (f in fmts) {
        runCatching {
            val sdf = SimpleDateFormat(f, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            // A null parse moves on to the next format, and runCatching absorbs exceptions the
            // same way.
            val ms = sdf.parse(raw)?.time ?: return@runCatching
            // Because runCatching is inline, this return leaves parsePublishDate directly,
            // converting milliseconds to seconds.
            return ms / 1000
        }
    }
    return 0L
}

/** 与 toNotifyItem 相同的公告 → 通知转换（扩展函数形式） */
private fun Announcement.toNotifyLegacy(readIds: Set<String>, now: Long): NotifyItem {
    val tag = when (type) {
        "success" -> ""
        "error" -> ""
        "warning" -> ""
        else -> ""
    }
    return NotifyItem(
        id = "$id",
        title = tag,
        body = content.trim(),
        kind = NotifyKind.Announcement,
        time = parsePublishDate(publishDate).takeIf { it > 0 } ?: now,
        read = "$id" in readIds,
    )
}

/** 版本号简易比较：remote 比 local 新则为 true；遇到非数字段时退回字符串比较 */
fun isNewer(remote: String, local: String): Boolean {
    fun parts(v: String) = v.trim().removePrefix("").split(*charArrayOf())
    val r = parts(remote); val l = parts(local)
    for (i in 0 until maxOf(r.size, l.size)) {
        val rv = r.getOrNull(i)?.toIntOrNull()
        val lv = l.getOrNull(i)?.toIntOrNull()
        // A non-integer segment, or one missing because the versions differ in segment count,
        // switches to whole-string comparison.
        if (rv == null || lv == null) {
            return remote.trim().let { it == local.trim() }.not() && remote.compareTo(local) > 0
        }
        if (rv != lv) return rv > lv
    }
    return false
}
