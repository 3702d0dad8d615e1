/*
 * Walks MainActivity's start-up against the stub. It covers the notification permission request,
 * the update dialog, the five bottom tabs, the double back press to exit, the download link, and
 * the login, password-reset and registration forms. ignoreUpdate and openLogin set up the starting
 * state: openLogin leaves the login form open for signIn. Mails and codes are polled in the stub
 * with waitUntil because the forms send their requests asynchronously.
 */
package net.ixlevia.app

import android.Manifest
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import net.ixlevia.app.data.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The start through MainActivity against the stub: tabs, back, update dialog, sign-in, register, reset (issue 3). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class MainActivityFlowTest : StubTest() {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Reads the session through the activity's application on each access.
     */
    private val session get() = (rule.activity.application as LeafApplication).session

    private fun waitText(t: String) = rule.waitUntil(30_000) { rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Returns the node without clicking, so callers can click it or assert that it is selected.
     */
    private fun tab(label: String) = rule.onNode(hasText(label) and isSelectable())
    /**
     * Copies the stub's mails under its lock.
     */
    private fun mails() = synchronized(stub) { stub.mails.toList() }
    private fun ignoreUpdate() { waitText("发现新版本 1.2.0"); rule.onNodeWithText("忽略").performClick() }
    private fun signIn(name: String, password: String) {
        // Replacement clears earlier input, so signIn can be called again after a wrong password
        // without appending.
        rule.onNodeWithText("用户名").performTextReplacement(name)
        rule.onNodeWithText("密码").performTextReplacement(password)
        rule.onNodeWithText("登录 leaf API").performClick()
    }
    private fun openLogin() {
        ignoreUpdate()
        tab("控制台").performClick()
        rule.onNodeWithText("登录 leaf API").performClick()
        waitText("登录")
    }

    /** Jobs 6, 16, 18, 15: permission asked, update dialog ignored and remembered, five tabs, back twice leaves. */
    @Test fun tabsUpdateDialogAndBackTwice() {
        val act = rule.activity
        // Robolectric's shadow records the permission request made at launch; it must be exactly
        // POST_NOTIFICATIONS.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(act).lastRequestedPermission.requestedPermissions.toList())
        ignoreUpdate()
        // Ignoring stores 1.2.0 in Prefs, and the dialog must be gone.
        assertEquals("1.2.0", Prefs(act).dismissedUpdateVersion)
        rule.onNodeWithText("发现新版本 1.2.0").assertDoesNotExist()
        // Each pair is a tab label and a text its page shows; signed out, the console and manage
        // tabs both show "还没登录". Each tapped tab must end up selected.
        listOf("模型" to "搜索模型...", "控制台" to "还没登录", "鸡蛋" to "免费鸡蛋", "通知" to "全部已读", "管理" to "还没登录")
            .forEach { (label, text) -> tab(label).performClick(); waitText(text); tab(label).assertIsSelected() }
        // Back presses go through the dispatcher on the UI thread. The first only shows "再按一次退出";
        // the second finishes the activity.
        rule.runOnUiThread { act.onBackPressedDispatcher.onBackPressed() }
        waitText("再按一次退出")
        assertTrue(!act.isFinishing)
        rule.runOnUiThread { act.onBackPressedDispatcher.onBackPressed() }
        assertTrue(act.isFinishing)
    }

    /** Jobs 16, 62: 前往下载 opens the download page and closes the dialog for this launch, not ignored; the Notify tab lists the version. */
    @Test fun downloadClosesDialogAndNotifyListsVersion() {
        val act = rule.activity
        waitText("发现新版本 1.2.0"); rule.onNodeWithText("前往下载").performClick()
        rule.onNodeWithText("发现新版本 1.2.0").assertDoesNotExist()
        // The started intent's data must end with "/app/download".
        assertTrue(shadowOf(act).nextStartedActivity.dataString!!.endsWith("/app/download"))
        // Unlike "忽略", the download button must leave dismissedUpdateVersion empty, so the dialog
        // is closed only for this launch.
        assertEquals("", Prefs(act).dismissedUpdateVersion)
        // The update also appears as an entry in the notifications tab.
        tab("通知").performClick(); waitText("有新版本 1.2.0")
    }

    /** Jobs 20, 21, 28-30, 13: reset mail, back to login, wrong password, sign in from the Console tab, resume reload. */
    @Test fun resetMailThenSignInAndResumeReload() {
        openLogin()
        rule.onNodeWithText("忘记密码").performClick()
        rule.onNodeWithText("注册邮箱").performTextInput("alice@example.com")
        rule.onNodeWithText("发送重置邮件").performClick()
        // Waits until the stub records a reset mail to the entered address.
        rule.waitUntil(30_000) { mails().any { it.to == "alice@example.com" && it.kind == "reset" } }
        rule.onNodeWithText("返回登录").performClick()
        signIn("alice", "wrong")
        // A wrong password shows the server's message and keeps the form open for the next
        // attempt.
        waitText("用户名或密码不对")
        signIn("alice", "alice123")
        // Requires both the session user and the stub's balance on the console.
        rule.waitUntil(30_000) { session.user.value?.username == "alice" && rule.onAllNodesWithText("¥50").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("还没登录").assertDoesNotExist()
        stub.user("alice")!!.quota = 7
        // Moving from STARTED back to RESUMED acts like returning to the app. The resume reload
        // must pick up the quota of 7 set on the stub.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        rule.waitUntil(30_000) { session.user.value?.quota == 7.0 }
    }

    /** Jobs 22-27: empty e-mail refused, code sent and kept by the stub, register, then sign in as the new user. */
    @Test fun registerWithMailedCodeThenSignIn() {
        openLogin()
        rule.onNodeWithText("注册账号").performClick()
        rule.onNodeWithText("发验证码").performClick()
        // With no e-mail, the form shows a hint and must send nothing, so the stub holds no verify
        // mail.
        rule.onNodeWithText("先填一个有效邮箱").assertExists()
        assertTrue(mails().none { it.kind == "verify" })
        // Fields are found by their placeholder text.
        rule.onNodeWithText("最多 20 个字符").performTextInput("carol")
        rule.onNodeWithText("至少 8 位").performTextInput("carol123")
        rule.onNodeWithText("再输一次").performTextInput("carol123")
        rule.onNodeWithText("用于接收验证码").performTextInput("carol@example.com")
        rule.onNodeWithText("发验证码").performClick()
        // Waits for the stub to hold a code for carol, then types it into the form.
        rule.waitUntil(30_000) { stub.lastCode("carol@example.com") != null }
        rule.onNodeWithText("邮件里的 6 位码,可能含字母").performTextInput(stub.lastCode("carol@example.com")!!)
        rule.onNodeWithText("注册").performClick()
        // After registering, the app returns to the login form.
        waitText("登录")
        signIn("carol", "carol123")
        rule.waitUntil(30_000) { session.user.value?.username == "carol" }
    }
}
