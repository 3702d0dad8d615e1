/*
 * Drives MainActivity under Robolectric against the stub server, signed in as alice. It checks
 * check-in, session management, billing preference, invite-code copying, logout and rebate
 * transfer end to end. The helpers find nodes by exact text and wait up to 30 seconds for them,
 * and open first dismisses the "忽略" prompt before switching to the 控制台 tab. otherDevice posts
 * straight to the stub with a fresh session, so a test can change server state behind the open
 * screen and then check how the UI handles its stale data.
 */
package net.ixlevia.app

import android.content.ClipboardManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import net.ixlevia.app.data.Fmt
import net.ixlevia.stub.Checkin
import net.ixlevia.stub.today
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/** 账号与签到（issue 8）：签到、登录设备、返利转入、计费偏好、复制邀请码、退出登录。 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class AccountTest : StubTest() {
    override val signedInAs = "alice"
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Read from the stub on every access, so quota and affQuota always reflect the latest server
     * state.
     */
    private val alice get() = stub.user("alice")!!

    private fun count(t: String) = rule.onAllNodesWithText(t).fetchSemanticsNodes().size
    private fun seen(t: String) = rule.waitUntil(30_000) { count(t) > 0 }
    private fun tap(t: String) { seen(t); rule.onAllNodesWithText(t).onFirst().performClick() }
    /**
     * The test's own comments pair 2_000_000 with ¥4, so 500_000 quota is one yuan here.
     */
    private fun money(q: Long) = Fmt.money(q.toDouble(), 500_000.0, "¥")
    private fun open(action: String) { tap("忽略"); tap("控制台"); tap(action) }
    private fun live() = stub.sessions.filter { it.userId == alice.id && !it.revoked }

    /** alice 在另一台设备上（新登录的会话）直接调接口。 */
    private fun otherDevice(path: String, body: String = "{}") {
        // Each call signs in again, which adds a live session, and fails the test unless the
        // response body contains a success flag.
        val c = URL(stub.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer ${stub.signIn("alice").accessToken}")
        c.outputStream.use { it.write(body.toByteArray()) }
        assertTrue(c.inputStream.readBytes().decodeToString().contains("\"success\":true"))
    }

    @Test fun checkinOncePerDay() {
        stub.timeShift = -86_400 // 桩的时钟还在昨天
        try {
            stub.checkins += Checkin(alice.id, "2000-01-15", 9_999_999) // 早年的签到不算进本月合计
            open("签到")
            rule.waitUntil(30_000) { rule.onAllNodes(hasText("签到") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            // take(7) of the stub's ISO date keeps the year-month prefix, which is how the
            // early-year check-in is left out of the sum.
            val month = stub.checkins.filter { it.userId == alice.id && it.date.startsWith(stub.today().toString().take(7)) }
            seen("本月累计 ${money(month.sumOf { it.quota })}")
            val n = stub.checkins.size
            otherDevice("/api/user/checkin") // 另一台设备先签了
            val q1 = alice.quota
            tap("签到")
            seen("今天已经签到过了") // 桩的原话
            assertEquals(q1, alice.quota)
            stub.timeShift = 0 // 到了第二天，页面还开着
            tap("签到")
            // Two new rows are expected: the other device's check-in, and the app's check-in after
            // the clock moves to the next day.
            rule.waitUntil(30_000) { stub.checkins.size == n + 2 }
            val award = stub.checkins.last().quota
            seen("签到成功,获得 ${money(award)}")
            assertEquals(q1 + award, alice.quota)
        } finally { stub.timeShift = 0 }
    }

    @Test fun devicesBillingInviteAndLogout() {
        stub.signIn("alice")
        open("账号")
        tap("退出其他设备"); tap("登出")
        rule.waitUntil(30_000) { count("下线") == 0 }
        assertEquals(1, live().size)
        val second = stub.signIn("alice")
        tap("刷新"); seen("下线")
        // After the refresh, one row is marked 本机 and only the second session has a 下线 button.
        assertEquals(listOf(1, 1), listOf(count("本机"), count("下线")))
        tap("下线")
        rule.waitUntil(30_000) { count("下线") == 0 }
        assertTrue(stub.sessions.first { it.access == second.accessToken }.revoked)

        tap("余额优先")
        seen("先扣余额,余额不够再用订阅额度。")
        assertEquals("wallet_first", alice.billingPref)

        tap("复制")
        seen("已复制邀请码")
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(alice.affCode, clip.getItemAt(0).text.toString())

        tap("退出登录"); tap("退出")
        seen("还没登录")
        assertEquals(0, live().size)
    }

    @Test fun rebateIntoBalance() {
        val q0 = alice.quota
        open("账号")
        seen(money(alice.affQuota)) // 待转返利 ¥5
        otherDevice("/api/user/aff_transfer", """{"quota":2000000}""") // 别处先转走 ¥4
        tap("转入余额") // 页面仍按 ¥5 转
        seen("邀请额度不足")
        // Only the other device's 2_000_000 arrived, because the page's stale transfer was
        // refused.
        assertEquals(q0 + 2_000_000, alice.quota)
        tap("刷新"); seen(money(500_000))
        tap("转入余额")
        seen("已把 ¥1 转进余额")
        // Together the two transfers added 2_500_000, which is the ¥5 the page first showed, and
        // the rebate pool is now empty.
        assertEquals(listOf(q0 + 2_500_000, 0L), listOf(alice.quota, alice.affQuota))
        rule.onNodeWithContentDescription("返回").performClick()
        seen(money(alice.quota))
    }
}
