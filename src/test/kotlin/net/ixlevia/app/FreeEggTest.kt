/*
 * Runs one end-to-end egg flow. Root puts a token up, alice sees its live balance, copies the key
 * and meets a load error without losing the egg, then root takes it down and alice sees the empty
 * prompt. Users are switched by calling the app's session.signIn directly, then a refresh or tab
 * tap reloads the page. The header-only "管理" matcher is how the test checks who has admin
 * controls.
 */
package net.ixlevia.app

import android.content.ClipboardManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import net.ixlevia.app.data.Fmt
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** 鸡蛋页（issue 9，jobs 55–61）：root 放上自己的令牌，alice 看到实时余额并复制，root 撤下。 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class FreeEggTest : StubTest() {
    override val signedInAs = "root"
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun has(t: String) = rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
    private fun wait(t: String) = until { has(t) }
    private fun until(c: () -> Boolean) = rule.waitUntil(30_000, c)
    private fun click(t: String) = rule.onAllNodes(hasText(t) and hasClickAction()).onFirst().performClick()
    private fun tab(t: String) = rule.onNode(hasText(t) and isSelectable()).performClick()
    // 标题栏的「管理」（底栏同名 tab 可选中，不算）
    private val manage = hasText("管理") and hasClickAction() and !isSelectable()

    /** 换人：走 app 自己的登录（SessionStore.signIn，登录表单调用的同一个）。 */
    private fun signIn(name: String, pw: String) =
        runBlocking { (rule.activity.application as LeafApplication).session.signIn(name, pw, "") }

    @Test fun adminPublishesUserSeesAndCopiesAdminTakesDown() {
        wait("忽略"); click("忽略")
        // 无蛋：管理员看到「管理」入口与挑令牌的提示
        wait("现在没有鸡蛋"); wait("点右上角「管理」,从你的令牌里挑一枚放上来。")
        rule.onNode(manage).performClick(); wait("站点公共令牌"); click("站点公共令牌")
        wait("放上「站点公共令牌」?"); click("放上")
        // first throws if the stub has no token with this name.
        val tok = stub.tokens.first { it.name == "站点公共令牌" }
        // Publishing is asynchronous, so the test waits for the stub to hold an egg before reading
        // its tokenId.
        until { stub.egg != null }
        assertEquals(tok.id, stub.egg!!.tokenId)
        wait("上架时的数值")

        // 普通用户：看到鸡蛋与按令牌自己的额度算出的实时余额，没有「管理」；复制 key
        signIn("alice", "alice123"); click("刷新")
        // Expected balance is remainQuota / quotaPerUnit formatted by Fmt.price, e.g. 1 000 000 /
        // 500 000 gives 2.
        wait("${Fmt.price(tok.remainQuota / stub.quotaPerUnit)} 元")
        // "上架时的数值" must not appear in alice's view.
        assertTrue(has("站点公共令牌") && !has("上架时的数值"))
        rule.onNode(manage).assertDoesNotExist()
        click("复制"); wait("已复制鸡蛋")
        // primaryClip!! fails the test if nothing was copied.
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals(tok.fullKey, clip.getItemAt(0).text.toString())
        // 读取失败：显示服务器的错误，鸡蛋留在页面上
        val api = (rule.activity.application as LeafApplication).api
        // A path the stub does not serve makes the refresh fail with "接口不存在"; the real address is
        // set back right after.
        api.baseUrl = stub.baseUrl + "/x"; click("刷新"); wait("接口不存在"); api.baseUrl = stub.baseUrl
        // The egg from the last good load stays on the page.
        assertTrue(has("站点公共令牌"))
        rule.onNodeWithContentDescription("返回").performClick(); wait("模型广场")

        // 管理员撤下：服务器上没了，页面回到无蛋
        signIn("root", "root1234"); tab("鸡蛋")
        // The header "管理" appears only after the page reloads as root, so the test waits for it.
        until { rule.onAllNodes(manage).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(manage).performClick(); wait("撤下现在的鸡蛋"); click("撤下现在的鸡蛋")
        until { stub.egg == null }
        wait("现在没有鸡蛋")
        // After the take-down, the token's name must be gone from the page.
        assertTrue(!has("站点公共令牌"))
        // 无蛋时普通用户只看到等待提示，没有「管理」
        signIn("alice", "alice123"); wait("管理员放上新的鸡蛋后,这里就能看到。")
        rule.onNode(manage).assertDoesNotExist()
    }
}
