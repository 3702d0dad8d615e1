/*
 * Runs the token screens as alice and checks each UI action against the StubServer's token list,
 * read under the server's lock through mine(). open() adds tokens to the server before navigating,
 * so they are present in the first fetch of the list, which counts as loaded once 默认令牌 shows.
 * menu() finds the 更多操作 button inside the row that contains the token's text and then the item
 * inside the popup, so a row action cannot hit another token's button.
 */
package net.ixlevia.app

import android.content.ClipboardManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import net.ixlevia.stub.Token
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** 令牌（issue 6）：列表、搜索与筛选、新建（额度、批量）、编辑、复制完整 key、停用/启用、删除、返回。 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class TokensTest : StubTest() {
    override val signedInAs = "alice"
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val alice get() = stub.user("alice")!!.id
    /**
     * Gives the first match or null; the delete test uses null to prove the token is gone.
     */
    private fun mine(name: String) = synchronized(stub) { stub.tokens.firstOrNull { it.userId == alice && it.name == name } }
    /**
     * Checks once without waiting, so it serves inside waitUntil conditions and for immediate
     * absence checks.
     */
    private fun seen(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(40_000) { seen(text) }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * Finds an editable field by the text it currently shows, such as 10 in the quota field before
     * it becomes 3.
     */
    private fun field(text: String) = rule.onNode(hasSetTextAction() and hasText(text))
    private fun menu(token: String, item: String) {
        rule.onNode(hasContentDescription("更多操作") and hasAnyAncestor(hasText(token))).performClick()
        rule.onNode(hasText(item) and hasAnyAncestor(isPopup())).performClick()
    }

    /** 在桩里给 alice 加上这些令牌，再从控制台的「令牌」进入令牌页。 */
    private fun open(vararg names: String) {
        // Ids and timestamps come from the server's own counters, so they fit its existing
        // records.
        synchronized(stub) { names.forEach { stub.tokens += Token(stub.nextId(), alice, it, stub.now()) } }
        waitFor("忽略"); click("忽略")
        click("控制台"); click("令牌")
        waitFor("默认令牌")
    }

    /** 91：关掉无限额度填 ¥3、选桩给的 vip 分组、一次建 2 把，桩里记下「批量」「批量-2」各 3 元额度，列表里都有。 */
    @Test fun createsABatchWithAQuota() {
        open()
        rule.onNodeWithContentDescription("新建令牌").performClick()
        rule.onNodeWithText("给这把 key 起个名字").performTextInput("批量")
        click("无限额度")
        // ¥3 is expected to be stored as remainQuota 1,500,000, that is 3 × 500,000.
        field("10").performTextReplacement("3")
        waitFor("vip · VIP 分组"); click("vip · VIP 分组")
        // The count field starts at 1; performScrollTo brings it on screen before it is edited.
        field("1").performScrollTo().performTextReplacement("2")
        // Waits for an enabled 创建 node instead of clicking at once, since the button can still be
        // disabled at this point.
        rule.waitUntil(40_000) { rule.onAllNodes(hasText("创建") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click("创建")
        waitFor("批量-2"); waitFor("批量")
        // Both keys carry the full 3-yuan quota each rather than a share, and the second is named
        // with a -2 suffix.
        listOf("批量", "批量-2").forEach { assertEquals(Triple(1_500_000L, false, "vip"), mine(it)!!.let { t -> Triple(t.remainQuota, t.unlimited, t.group) }) }
    }

    /** 92：点一行进编辑器改名，桩里的名字随之改变；一小时前已过期的令牌保存后不会变成永久有效。 */
    @Test fun editsTheName() {
        // An expiry one hour in the past; the final assert checks that saving keeps it instead of
        // writing -1.
        synchronized(stub) { stub.tokens += Token(stub.nextId(), alice, "旧名", stub.now()).apply { expiredTime = stub.now() - 3600 } }
        open()
        val id = mine("旧名")!!.id
        click("旧名"); waitFor("编辑令牌")
        field("旧名").performTextReplacement("新名")
        click("保存")
        // Waits for both the server's stored name and the list to come back showing the new name.
        rule.waitUntil(40_000) { synchronized(stub) { stub.tokens.first { it.id == id }.name } == "新名" && seen("默认令牌") && seen("新名") }
        assertNotEquals(-1L, synchronized(stub) { stub.tokens.first { it.id == id }.expiredTime })
    }

    /** 93：列表只有打码的 key；复制取回桩的完整 key，弹窗显示一次并放进剪贴板。 */
    @Test fun copiesTheFullKey() {
        open()
        val key = mine("默认令牌")!!.fullKey
        // The full key must not appear anywhere before copying, because the list shows it masked.
        assertFalse(seen(key))
        rule.onNode(hasContentDescription("复制 key") and hasAnyAncestor(hasText("默认令牌"))).performClick()
        waitFor(key)
        // Reads what the app placed on the clipboard; each !! fails the test if nothing was
        // copied.
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        assertEquals(key, clip.toString())
        click("关好了"); rule.waitUntil(40_000) { !seen(key) }
    }

    /** 94, 90：停用后桩里 status 2，「已停用」筛选只剩它；按名称搜索；再启用回到 1。 */
    @Test fun disablesFiltersSearchesAndEnables() {
        open("停一下")
        menu("停一下", "停用")
        // Polls the server itself, because the change reaches it asynchronously after the menu
        // tap.
        rule.waitUntil(40_000) { mine("停一下")!!.status == 2 }
        // onFirst is used because more than one node can carry this text.
        rule.onAllNodesWithText("已停用").onFirst().performClick()
        rule.waitUntil(40_000) { !seen("默认令牌") && seen("停一下") }
        click("全部")
        rule.onNodeWithText("搜索名称").performTextInput("脚本")
        // 脚本令牌 must already be among alice's tokens on the server, so searching 脚本 keeps it and
        // hides the others.
        rule.waitUntil(40_000) { seen("脚本令牌") && !seen("默认令牌") && !seen("停一下") }
        // Clearing the search brings the full list back before the token is enabled again.
        rule.onNodeWithContentDescription("清空").performClick(); waitFor("停一下")
        menu("停一下", "启用")
        rule.waitUntil(40_000) { mine("停一下")!!.status == 1 }
    }

    /** 95：删除先要确认，「算了」不删，「删除」后桩与列表里都没有了。 */
    @Test fun deletesAfterConfirming() {
        open("删掉我")
        menu("删掉我", "删除"); waitFor("删除令牌")
        click("算了"); rule.waitUntil(40_000) { !seen("删除令牌") }
        // 算了 closed the dialog without deleting, so the token must still be on the server.
        assertNotNull(mine("删掉我"))
        menu("删掉我", "删除"); waitFor("删除令牌")
        click("删除")
        rule.waitUntil(40_000) { mine("删掉我") == null && !seen("删掉我") }
    }

    /** 91, 96：名称为空（或只有空格）时编辑器不让创建；返回键与系统返回键回到令牌页，再回到控制台。 */
    @Test fun editorRefusesAnEmptyNameAndBacksOut() {
        open()
        // Counted first, so the end can show that no path through the editor created a token.
        val count = synchronized(stub) { stub.tokens.size }
        rule.onNodeWithContentDescription("新建令牌").performClick()
        rule.onNodeWithText("创建").assertIsNotEnabled()
        rule.onNodeWithText("给这把 key 起个名字").performTextInput("   ")
        rule.onNodeWithText("创建").assertIsNotEnabled()
        rule.onNodeWithContentDescription("返回").performClick(); waitFor("默认令牌")
        rule.onNodeWithContentDescription("新建令牌").performClick() // 系统返回键也回到令牌页
        // Sends a system back press on the UI thread; it must close the editor but stay on the
        // token page.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithContentDescription("新建令牌").assertExists(); rule.onNodeWithText("创建").assertDoesNotExist()
        // 最近请求 marks the console, the screen before the token page.
        rule.onNodeWithContentDescription("返回").performClick(); waitFor("最近请求")
        assertEquals(count, synchronized(stub) { stub.tokens.size })
    }
}
