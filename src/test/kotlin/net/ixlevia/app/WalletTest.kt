/*
 * Signed in as alice, exercises the wallet pages opened from the console shortcuts and checks the
 * StubServer's users, codes, orders, subscriptions and records after each action. money() formats
 * a quota through Fmt.money with 500,000 quota per unit, so an expected balance can be matched as
 * on-screen text. seen() waits up to 30 seconds for a text and tap() waits and then clicks the
 * first match, so each step waits for the previous page to load.
 */
package net.ixlevia.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.text.InputType
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.ui.PayActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 钱包（issue 7）：兑换码与粘贴、应付预览与支付、订阅套餐的余额购买、用量与返回。 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class WalletTest : StubTest() {
    override val signedInAs = "alice"
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Fetched from the server on each use, so quota reads reflect its latest value.
     */
    private val alice get() = stub.user("alice")!!

    private fun seen(t: String) = rule.waitUntil(30_000) { rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    private fun tap(t: String) { seen(t); rule.onAllNodesWithText(t).onFirst().performClick() }
    private fun money(q: Long) = Fmt.money(q.toDouble(), 500_000.0, "¥")
    /** 关掉更新提示，从控制台的快捷入口打开一页。 */
    private fun open(action: String) { tap("忽略"); tap("控制台"); tap(action) }

    @Test fun redeemPastedCodeOnce() {
        // Takes the first code with status 1, the value the server treats as unused, so redeeming
        // it should succeed.
        val code = stub.codes.first { it.status == 1 }
        val q0 = alice.quota
        open("充值")
        // Puts the code on the system clipboard for the 粘贴 button to read.
        rule.activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", code.key))
        rule.onNodeWithContentDescription("粘贴").performClick()
        // 兑换 stays disabled while the page is still loading
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("兑换") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        tap("兑换")
        seen("兑换成功")
        // The balance rises by the code's quota once, and the code is now bound to alice.
        assertEquals(q0 + code.quota, alice.quota)
        assertEquals(alice.id, code.usedUserId)
        // Redeeming the same code again must fail and leave the balance as it was.
        tap("兑换")
        seen("该兑换码已被使用")
        assertEquals(q0 + code.quota, alice.quota)
        rule.onNodeWithContentDescription("返回").performClick()
        // The console shows the new balance, formatted the way money() formats it.
        seen(money(alice.quota))
    }

    @Test fun payOpensFormAndOrderStaysUnpaid() {
        val q0 = alice.quota
        open("充值")
        // 金额按整元收：输入框给的是不带小数点的数字键盘
        seen("充值金额"); rule.onAllNodes(hasSetTextAction()).onFirst().performClick()
        val info = EditorInfo()
        // Asks the focused field for its input connection, which fills info with the keyboard type
        // the app requested.
        rule.runOnUiThread { rule.activity.window.decorView.findFocus().onCreateInputConnection(info) }
        // Exact equality also rules out the decimal and signed flags.
        assertEquals(InputType.TYPE_CLASS_NUMBER, info.inputType)
        tap("¥100")
        seen("¥95") // 桩的应付：100 元 × 满 100 的 0.95 折
        tap("支付宝")
        tap("去支付 ¥95.00")
        val started = mutableListOf<Intent>()
        // Each poll moves every newly started intent into the list, so none is lost between polls.
        rule.waitUntil(30_000) {
            generateSequence { shadowOf(rule.activity).nextStartedActivity }.toCollection(started)
            started.any { it.component?.className == PayActivity::class.java.name }
        }
        // 启动时的通知权限请求也记在里面，且可能与支付页同一轮取出
        val intent = started.last { it.component?.className == PayActivity::class.java.name }
        // The newest order is the one this payment created.
        val order = stub.orders.last()
        assertEquals("${stub.baseUrl}/__leafapp/pay", intent.getStringExtra("pay_url"))
        val fields = intent.getBundleExtra("pay_fields")!!
        // The fields handed to PayActivity must match the server's order, with the amount as a
        // two-decimal string.
        assertEquals(listOf(order.tradeNo, "alipay", "95.00"), listOf("trade_no", "type", "money").map { fields.getString(it) })
        assertEquals(listOf(100L, "pending"), listOf(order.amount, order.status))
        // Opening the pay page does not credit anything while the order stays pending.
        assertEquals(q0, alice.quota)
    }

    @Test fun buyPlanWithBalance() {
        val q0 = alice.quota
        open("订阅")
        seen("每周重置") // 进阶月包
        // The first 购买 button buys the first plan, 基础月包.
        rule.onAllNodesWithText("购买")[0].performClick()
        seen("已用余额订阅「基础月包」")
        assertEquals(q0 - 4_950_000, alice.quota) // 9.9 元
        assertEquals(1, stub.subs.count { it.userId == alice.id })
        // Set directly on the server's user; 1,000,000 is below the plan's 4,950,000 price.
        alice.quota = 1_000_000 // 余额只剩 ¥2（别处花掉了）
        rule.onAllNodesWithText("购买")[0].performClick()
        seen("余额不足，无法购买该套餐")
        // A refused purchase leaves both the balance and the subscription count untouched.
        assertEquals(1_000_000L, alice.quota)
        assertEquals(1, stub.subs.count { it.userId == alice.id })
    }

    @Test fun usageByRangeThenBack() {
        open("用量")
        for ((label, days) in listOf("今天" to 1, "7 天" to 7)) {
            tap(label)
            val now = System.currentTimeMillis() / 1000
            // Start of the current UTC day, moved back days − 1 whole days; e.g. now 1,000,000
            // leaves 950,400 for today and 432,000 for 7 days.
            val from = now - now % 86_400 - (days - 1) * 86_400L
            // Recomputes the expected totals from alice's records in the same window the page
            // should use.
            val rs = stub.records.filter { it.userId == alice.id && it.createdAt in from..now }
            // Cost, token count and request count are each matched as formatted by Fmt.
            seen(money(rs.sumOf { it.quota }))
            seen(Fmt.count(rs.sumOf { it.prompt + it.completion }.toLong()))
            seen(Fmt.grouped(rs.size.toDouble()))
        }
        rule.onNodeWithContentDescription("返回").performClick()
        seen("余额")
    }
}
