/*
 * Covers the notifications tab, signed in as bob, and the background workers that post system
 * notifications. The list test filters by kind, opens entries and marks all read, checking the
 * read keys stored in Prefs. The worker test runs workers directly and counts posted notifications
 * per channel through Robolectric's NotificationManager shadow. cancelAll clears the shade between
 * runs, so each count shows only the latest run. That makes the rule that a repeated check posts
 * nothing visible.
 */
package net.ixlevia.app

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.CoroutineWorker
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import net.ixlevia.app.data.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 通知页与后台推送（issue 10，jobs 9–12、62–68）。bob 余额 ¥2，低于默认 5 元提醒线。 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class NotifyTest : StubTest() {
    override val signedInAs = "bob"
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val prefs get() = Prefs(rule.activity)

    private fun has(t: String) = rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
    private fun until(c: () -> Boolean) = rule.waitUntil(30_000, c)
    private fun wait(t: String) = until { has(t) }
    /**
     * With sub set, text is matched by substring.
     */
    private fun click(t: String, sub: Boolean = false) =
        rule.onAllNodes(hasText(t, substring = sub) and hasClickAction()).onFirst().performClick()
    private fun tab(t: String) = rule.onNode(hasText(t) and isSelectable())
    private fun back() = rule.onNodeWithContentDescription("返回").performClick()

    @Test fun listFiltersOpensAndMarksRead() {
        wait("忽略"); click("忽略")
        tab("通知").performClick()
        // Destructuring takes the first two announcement contents and throws if the stub has fewer
        // than two.
        val (a1, a2) = stub.announcements.map { it.content }
        val log = "v1.1.1 更新了什么"
        // All four kinds must be listed before filtering: both announcements, the changelog entry
        // and the low-balance entry.
        listOf(a1, a2, log, "余额不足").forEach(::wait)

        // 按类筛选：只留那一类
        click("公告"); until { !has(log) && !has("余额不足") }; assertTrue(has(a1) && has(a2))
        click("更新"); until { !has(a1) && !has("余额不足") }; assertTrue(has(log))
        click("余额"); until { !has(a2) && !has(log) }; assertTrue(has("余额不足"))
        // The trailing space, with substring matching, targets the "全部 …" filter and not "全部已读".
        click("全部 ", sub = true); wait(a1)

        // 打开公告：全文页，记为已读；返回通知页
        click(a2); until { !has("全部已读") }
        assertTrue(has(a2) && "2" in prefs.readAnnouncements())
        back(); wait("全部已读")

        // 全部已读：每一条都进已读集合
        click("全部已读")
        // Mark-all must add ids "1" and "2", the changelog key "log:1.1.1", and a key starting
        // "bal:" for the balance entry.
        until { prefs.readAnnouncements().let { r -> listOf("1", "2", "log:1.1.1").all { it in r } && r.any { it.startsWith("bal:") } } }

        // 更新日志条目 → 更新日志页
        click(log); wait("更新日志"); wait("v1.0.9"); back(); wait("全部已读")
        // 标题栏返回 → 模型 tab
        back(); wait("模型广场")
        // 余额条目 → 控制台 tab + 充值页
        tab("通知").performClick(); click("余额不足"); until { !has("全部已读") && has("充值") }
        // Back from the recharge page must land on the console tab, not return to notifications.
        back(); tab("控制台").assertIsSelected()
    }

    @Test fun workersPushOnceAndOpenTheApp() {
        val ctx = rule.activity
        val nm = ctx.getSystemService(NotificationManager::class.java)!!
        // Counts notifications posted to one channel, read from the NotificationManager shadow.
        fun pushed(ch: String) = shadowOf(nm).allNotifications.filter { it.channelId == ch }
        // Builds the worker with TestListenableWorkerBuilder and runs doWork directly, without
        // WorkManager scheduling.
        fun <W : CoroutineWorker> run(c: Class<W>) = runBlocking { TestListenableWorkerBuilder.from(ctx, c).build().doWork() }

        // 启动时的版本检查：1.2.0 推一次，再查不再推
        until { "Update:upd:1.2.0" in prefs.notifiedKeys() }
        // The launch check records the update's key and posts exactly once.
        assertEquals(1, pushed(Notifier.CH_UPDATE).size)
        // Running the check again after clearing must post nothing, since the key is already
        // recorded.
        nm.cancelAll(); runBlocking { BackgroundChecks.runVersionCheckOnLaunch(ctx) }
        assertEquals(0, pushed(Notifier.CH_UPDATE).size)

        // 公告：已读的不推，其余每条一次；第二轮不再推
        prefs.markAnnouncementsRead(listOf("1"))
        run(AnnouncementWorker::class.java)
        val ann = pushed(Notifier.CH_ANNOUNCEMENT).single()
        assertEquals(stub.announcements[1].content, ann.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // 点通知打开 MainActivity
        assertEquals(MainActivity::class.java.name, shadowOf(ann.contentIntent).savedIntent.component!!.className)
        nm.cancelAll(); run(AnnouncementWorker::class.java)
        assertEquals(0, pushed(Notifier.CH_ANNOUNCEMENT).size)

        // 余额：按站点的额度比例换算（10 万 = ¥1 时 bob 有 ¥10）；高于提醒线不推，低于则 12 小时窗内只推一次
        stub.quotaPerUnit = 100_000.0
        try {
            // At 100 000 per ¥1, bob has ¥10, above the default 5 yuan line, so nothing is posted;
            // raising the line to 20 makes the next run post.
            run(BalanceWorker::class.java); assertEquals(0, pushed(Notifier.CH_BALANCE).size)
            prefs.lowBalanceThreshold = 20f
            run(BalanceWorker::class.java)
            val bal = pushed(Notifier.CH_BALANCE).single().extras.getCharSequence(Notification.EXTRA_TEXT).toString()
            assertTrue(bal, "¥10," in bal)
            // A third run right after must post nothing, as it falls inside the 12-hour window.
            nm.cancelAll(); run(BalanceWorker::class.java)
            assertEquals(0, pushed(Notifier.CH_BALANCE).size)
        } finally { stub.quotaPerUnit = 500_000.0 }
    }
}
