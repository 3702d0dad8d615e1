/*
 * Builds the notification list from site announcements, an update notice, the current changelog
 * entry and a low-balance warning. Each item is marked read when its id is in the stored read set,
 * and the list is published newest first.
 */
package net.ixlevia.app.ui

import androidx.compose.runtime.MutableState
import net.ixlevia.app.data.Changelog
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.NotifyItem
import net.ixlevia.app.data.NotifyKind
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.SiteStatus
import net.ixlevia.app.data.UserDto
import net.ixlevia.app.data.isNewer
import net.ixlevia.app.data.toNotifyItem
import net.ixlevia.app.ui.screens.SettingsUi

/**
 * 通知列表：站点公告、比当前新的版本（upd:）、这一版的更新日志（log:）、余额低于提醒线（bal:，12 小时一窗）。
 * 已读集合取自 Prefs；按时间新的在前。id 与后台推送用的 key（去掉 "Kind:" 前缀）一致。
 */
internal fun rebuildNotifications(
    prefs: Prefs,
    status: SiteStatus?,
    settings: MutableState<SettingsUi>,
    user: UserDto?,
    session: SessionStore,
    notifyItems: MutableState<List<NotifyItem>>,
) {
    val read = prefs.readAnnouncements()
    // Seconds since the epoch; item times and the balance window both use seconds.
    val now = System.currentTimeMillis() / 1000
    val s = settings.value
    // A null status yields no announcements.
    val out = status?.announcements.orEmpty().map { toNotifyItem(it, read, now) }.toMutableList()
    // The notice needs a non-blank latest version that isNewer ranks above the current one.
    if (s.latestVersion.isNotBlank() && isNewer(s.latestVersion, s.currentVersion)) {
        val id = "upd:${s.latestVersion}"
        out += NotifyItem(id, "有新版本 ${s.latestVersion}", "点开可以去下载页更新。当前版本 ${s.currentVersion}。",
            NotifyKind.Update, now, id in read)
    }
    Changelog.latest()?.let { e ->
        val id = "log:${e.version}"
        // Time 0 places the changelog entry after every dated item.
        out += NotifyItem(id, "v${e.version} 更新了什么", e.headline, NotifyKind.Update, 0L, id in read)
    }
    // Quota is divided by quotaPerUnit before the comparison with the threshold.
    if (user != null && s.notifyLowBalance && user.quota / session.quotaPerUnit < s.lowBalanceThreshold) {
        // 43,200 seconds is 12 hours. For example, now = 86,400 gives bal:2, so a warning that was
        // read comes back in the next window.
        val id = "bal:${now / 43_200}"
        out += NotifyItem(id, "余额不足",
            "当前余额 ${session.money(user.quota)},低于你设的 ${Fmt.price(s.lowBalanceThreshold.toDouble())} 元提醒线。",
            NotifyKind.Balance, now, id in read)
    }
    // The sort is stable, so items with equal times keep the order in which they were added.
    notifyItems.value = out.sortedByDescending { it.time }
}
