/*
 * Drives the admin tab as root against the stub. It checks the overview counts, user search, the
 * actions on a user, banning, and redeem-code creation, redemption, copying and deletion. Reads of
 * stub data are wrapped in synchronized(stub), since the app's requests reach the stub while the
 * test reads it. Helpers locate nodes by text combined with a semantics matcher, such as a click
 * action, selectability, a set-text action or a dialog ancestor, and wait up to 30 seconds.
 * slowProxy sits between the app and the stub and delays one search, so that responses arrive out
 * of order.
 */
package net.ixlevia.app

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import net.ixlevia.stub.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.net.URI

/** 管理 tab（issue 11）：总览与菜单、用户（搜索、额度、升降级、删除、封禁）、兑换码。以 root 登录。 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h1600dp") // 宽于 320dp 时，对话框里的输入框在 Robolectric 下永不空闲
class AdminTest : StubTest() {
    override val signedInAs = "root"
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun seen(t: String, sub: Boolean = false) = rule.onAllNodesWithText(t, substring = sub).fetchSemanticsNodes().isNotEmpty()
    private fun until(c: () -> Boolean) = rule.waitUntil(30_000, c)
    private fun waitFor(t: String, sub: Boolean = false) = until { seen(t, sub) }
    private fun click(t: String) = rule.onAllNodes(hasText(t) and hasClickAction()).onFirst().performClick()
    private fun tab(t: String) = rule.onNode(hasText(t) and isSelectable()).performClick()
    private fun type(label: String, v: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(v)
    private fun inDialog(t: String) = rule.onNode(hasText(t) and hasAnyAncestor(isDialog())).performClick()
    /**
     * The overview counts as loaded once a text containing "兑换码 ", with the trailing space,
     * appears.
     */
    private fun admin() { waitFor("忽略"); click("忽略"); tab("管理"); waitFor("兑换码 ", true) }
    private fun user(name: String) = synchronized(stub) { stub.user(name) }
    private fun usersFound(name: String) {
        admin(); click("用户"); waitFor("用户管理")
        rule.onNode(hasSetTextAction()).performTextReplacement(name)
        // The search has landed when a row starting with the user's "#id · " shows and root has
        // left the list.
        until { seen("#${user(name)!!.id} · ", true) && !seen("root") }
    }
    /** 转发到桩的本地代理：关键字为 slow 的用户搜索晚 2 秒才转发，转发完 done 减一。 */
    private fun slowProxy(slow: String, done: CountDownLatch): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // A cached pool lets the later search be forwarded while the delayed one sleeps.
        executor = Executors.newCachedThreadPool()
        // The match needs "keyword=r&" with a trailing ampersand, so only a query whose keyword is
        // exactly the given text, followed by more parameters, is delayed; "keyword=bob&" does not
        // match.
        createContext("/") { ex ->
            val late = ex.requestURI.rawQuery.orEmpty().contains("keyword=$slow&")
            if (late) Thread.sleep(2_000)
            val c = URI(stub.baseUrl + ex.requestURI).toURL().openConnection() as HttpURLConnection
            c.setRequestProperty("Authorization", ex.requestHeaders.getFirst("Authorization"))
            val body = c.inputStream.readBytes()
            ex.sendResponseHeaders(c.responseCode, body.size.toLong()); ex.responseBody.use { it.write(body) }
            // The latch drops only after the delayed response is written, so the test knows the
            // stale result has reached the app.
            if (late) done.countDown()
        }
        start()
    }
    private fun menu(item: String) { rule.onNodeWithContentDescription("更多").performClick(); click(item) }

    @Test fun overviewShowsTheStubsCountsAndMenuOpensEachPage() { // 70-73
        admin()
        // Counts are taken under the lock: active channels, all channels and users, matched
        // against the overview's "on/all" text and user total.
        val (on, all, users) = synchronized(stub) { Triple(stub.channels.count { it.status == 1 }, stub.channels.size, stub.users.size) }
        val codes = synchronized(stub) { "兑换码 ${stub.codes.size} 个(未用 ${stub.codes.count { it.status == 1 }})" }
        waitFor("$on/$all")
        assertTrue(seen("$users") && seen(codes, true))
        // Each entry must open a page identified by one text, and back must return to the overview
        // before the next entry is tried.
        listOf("用户" to "用户管理", "兑换码" to "新增", "渠道" to "不可用").forEach { (entry, page) ->
            click(entry); waitFor(page)
            rule.onNodeWithContentDescription("返回").performClick(); waitFor("兑换码 ", true)
        }
    }

    @Test fun searchFindsUserThenQuotaRoleAndDeleteReachTheStub() { // 74 75 77 78
        synchronized(stub) { stub.users += User(50, "dave", "dave1234", email = "dave@example.com") }
        usersFound("dave")
        menu("调额度"); type("金额(元)", "10"); inDialog("确认")
        // 10 yuan becomes 5_000_000 quota, which is 500_000 per yuan.
        until { user("dave")?.quota == 5_000_000L }
        // 5000 元超出 int 额度：封顶，而不是截成负数被桩拒绝
        menu("调额度"); inDialog("设为"); type("金额(元)", "5000"); inDialog("确认")
        // 5000 yuan would be 2_500_000_000 quota, above Int.MAX_VALUE, so the stored value is that
        // maximum, 2_147_483_647.
        until { user("dave")?.quota == 2_147_483_647L }
        menu("升为管理员"); until { user("dave")?.role == 10 }
        waitFor("管理员")
        menu("降为普通用户"); until { user("dave")?.role == 1 }
        menu("删除"); inDialog("确认")
        until { user("dave") == null }
    }

    @Test fun aSlowerEarlierSearchDoesNotReplaceTheLaterOne() { // 74
        usersFound("bob")
        val done = CountDownLatch(1)
        val proxy = slowProxy("r", done)
        val prefs = rule.activity.getSharedPreferences("leaf_session", Context.MODE_PRIVATE)
        // Points the app's saved base_url at the proxy; commit writes synchronously, so the next
        // search already goes through it.
        prefs.edit().putString("base_url", "http://${proxy.address.address.hostAddress}:${proxy.address.port}").commit()
        // "r" is sent first and delayed two seconds, while "bob" goes out at once and answers
        // first.
        rule.onNode(hasSetTextAction()).performTextReplacement("r")
        rule.onNode(hasSetTextAction()).performTextReplacement("bob")
        until { done.count == 0L }
        // After the late "r" response arrives, the test waits a further second and for idle, so a
        // stale result would have had time to replace bob's.
        Thread.sleep(1_000); rule.waitForIdle()
        assertTrue(seen("#${user("bob")!!.id} · ", true) && !seen("root"))
        proxy.stop(0)
    }

    @Test fun bannedUserCannotSignInAndOrdinaryUserSeesNotAdminPanel() { // 76 69
        usersFound("bob")
        // 封禁 is confirmed by the stub setting the user's status to 2.
        menu("封禁"); until { user("bob")?.status == 2 }
        rule.onNodeWithContentDescription("返回").performClick()
        tab("控制台"); rule.onAllNodesWithContentDescription("账号").onFirst().performClick()
        click("退出登录"); inDialog("退出")
        waitFor("登录 leaf API"); click("登录 leaf API")
        type("用户名", "bob"); type("密码", "bob12345"); click("登录 leaf API")
        waitFor("用户已被封禁")
        type("用户名", "alice"); type("密码", "alice123"); click("登录 leaf API")
        // The sign-in has succeeded once the username field is gone.
        until { !seen("用户名") }
        tab("管理"); waitFor("仅管理员可用")
        assertTrue(seen("当前账号 alice 不是管理员。"))
    }

    private fun redeemAsAlice(key: String): String {
        // Redeems through the stub's API with a fresh alice session and returns the raw body, so
        // callers check it for the success flag or the error text.
        val c = URI("${stub.baseUrl}/api/user/topup").toURL().openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer ${stub.signIn("alice").accessToken}")
        c.outputStream.use { it.write("""{"key":"$key"}""".toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    @Test fun codesAreCreatedListedRedeemedOnceCopiedDeletedAndZeroCountRefused() { // 79-82
        fun batch() = synchronized(stub) { stub.codes.filter { it.name == "测试批次" }.sortedByDescending { it.id } }
        admin(); click("兑换码"); waitFor(synchronized(stub) { stub.codes.first().key })
        click("新增"); type("名称", "测试批次"); type("面额(元)", "2"); type("数量(1-100)", "3"); click("创建")
        until { batch().size == 3 }
        batch().forEach { waitFor(it.key) }
        // A face value of 2 yuan is stored as 1_000_000 quota per code.
        assertTrue(batch().all { it.quota == 1_000_000L })
        // Sorted by descending id, the first element is the newest code and the second is another
        // code from the batch.
        val (newest, other) = batch()
        assertTrue(redeemAsAlice(other.key).contains("\"success\":true"))
        assertTrue(redeemAsAlice(other.key).contains("该兑换码已被使用"))
        // 列表按 id 倒序：第一行是最新的码
        rule.onAllNodesWithContentDescription("复制").onFirst().performClick()
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertEquals(newest.key, clip.toString())
        // The first 删除 button belongs to the top row, which holds the newest code.
        click("删除")
        until { batch().size == 2 && !seen(newest.key) }
        // 数量 0：对话框不拦（标签只写明范围），由桩拒绝
        click("新增"); type("数量(1-100)", "0"); click("创建")
        waitFor("兑换码个数必须在 1 到 100 之间")
        // The refused request leaves the batch at two codes.
        assertEquals(2, batch().size)
    }
}
