/*
 * Signs in through the console's own login button and checks the console against the stub:
 * balance, latest request, quick-action routes, address copy, a failing load with retry, and
 * root's publish entry. signIn is the common start. It waits for "最近请求", so every test begins on
 * the signed-in console. Tests that change stub settings put them back in a finally block.
 */
package net.ixlevia.app

import android.content.ClipboardManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** 控制台（issue 4）：经控制台的登录按钮登录，余额与最近请求、快捷入口、复制 API 地址、读取失败与重试、root 的发公告入口。 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class ConsoleTest : StubTest() {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * substring is passed to onAllNodesWithText, so partial text matches only when asked.
     */
    private fun seen(text: String, substring: Boolean = false) = rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(30_000) { seen(text, substring) }
    /**
     * onNodeWithText fails if the text sits on more than one node, so labels clicked here must be
     * unique on screen.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun back() = rule.onNodeWithContentDescription("返回").performClick()
    /**
     * With no clip, toString on null yields "null", so the assertion reports a mismatch instead of
     * throwing.
     */
    private fun clip() = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text.toString()

    /** 未登录的控制台 → 「登录 leaf API」→ 登录表单。 */
    private fun signIn(name: String, password: String) {
        waitFor("忽略"); click("忽略")
        // The first "登录 leaf API" opens the form from the console; the second click, below,
        // submits it.
        click("控制台"); click("登录 leaf API")
        rule.onNodeWithText("用户名").performTextInput(name)
        rule.onNodeWithText("密码").performTextInput(password)
        click("登录 leaf API")
        waitFor("最近请求")
    }

    /** 41, 52：登录后显示桩里的余额（¥50）与本人最近一条请求；普通用户没有发公告入口（50）。 */
    @Test fun signInShowsBalanceAndRecentRequests() {
        signIn("alice", "alice123")
        // Finds alice's newest record by createdAt, under the stub's lock. maxBy throws if alice
        // has no records.
        val last = synchronized(stub) { stub.records.filter { it.userId == stub.user("alice")!!.id }.maxBy { it.createdAt } }
        waitFor("¥50")
        // Substring match, because the row continues after the token name.
        waitFor("${last.tokenName} · ", substring = true)
        rule.onNodeWithText("${last.prompt}/${last.completion} tokens", substring = true).assertExists()
        assertFalse(seen("发布公告"))
    }

    /** 42–49：每个快捷入口与头部的账号、设置打开各自的页面，页面的返回键回到控制台。 */
    @Test fun quickActionsOpenTheirRoutes() {
        signIn("alice", "alice123")
        // Pairs of (button label, expected page title). Some differ, e.g. "订阅" opens "订阅套餐".
        val opens = listOf("令牌" to "令牌", "充值" to "充值", "订阅" to "订阅套餐", "用量" to "用量", "对话" to "对话", "签到" to "每日签到", "账号" to "账号")
        fun check(title: String, open: () -> Unit) {
            open()
            // A title such as "令牌" is also a button label on the console, so the check also
            // requires "最近请求" to be gone, proving the page really changed.
            rule.waitUntil(30_000) { seen(title) && !seen("最近请求") }
            back(); waitFor("最近请求")
        }
        opens.forEach { (action, title) -> check(title) { click(action) } }
        // Header icons have no text and are found by content description.
        check("账号") { rule.onNodeWithContentDescription("账号").performClick() }
        check("设置") { rule.onNodeWithContentDescription("设置").performClick() }
    }

    /** 51：点地址行把桩的地址（和 /v1）放进剪贴板。 */
    @Test fun copiesTheApiAddress() {
        signIn("alice", "alice123")
        // Exact matching tells the plain address row apart from the row ending in "/v1".
        click(stub.baseUrl); waitFor("已复制接口地址")
        assertEquals(stub.baseUrl, clip())
        click("${stub.baseUrl}/v1")
        assertEquals("${stub.baseUrl}/v1", clip())
    }

    /** 52, 54：会话一签出就失效时显示错误块与「登录」（打开登录表单）；恢复后「重试」读到余额。 */
    @Test fun failedLoadShowsErrorAndReloadRecovers() {
        // With a TTL of 0, sign-in succeeds but the session is already expired when the console
        // loads.
        stub.accessTtl = 0
        try {
            signIn("alice", "alice123")
            waitFor("重试")
            assertFalse(seen("¥50"))
            // The error block's "登录" opens the form, and cancelling returns to the same error.
            click("登录"); waitFor("用户名"); click("取消"); waitFor("重试")
        } finally { stub.accessTtl = 2 * 3600L }
        // Retry runs only after the TTL is restored, so the reload can succeed.
        click("重试")
        waitFor("¥50")
        rule.waitUntil(30_000) { !seen("重试") }
    }

    /** 50：root 有发公告入口，打开发公告页，返回回到控制台。 */
    @Test fun rootOpensPublishAnnouncement() {
        signIn("root", "root1234")
        click("发布公告")
        // Like the quick-action check: the entry label and page title are both "发布公告", so leaving
        // the console is what proves navigation.
        rule.waitUntil(30_000) { seen("发布公告") && !seen("最近请求") }
        back(); waitFor("最近请求")
    }
}
