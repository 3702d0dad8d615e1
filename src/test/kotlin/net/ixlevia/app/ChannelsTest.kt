/*
 * Drives the channels admin page and the announcement publisher through MainActivity's Compose UI
 * and checks each visible result against the stub's state. Every test first dismisses the start
 * dialog with "忽略" and then picks a bottom tab. openChannels waits for the stub's first channel
 * name and then for a clickable "测速" button before any row action is taken. channels() reads the
 * stub's list under its lock. Single fields such as status and balance are read directly, but only
 * after the UI has confirmed the action.
 */
package net.ixlevia.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.ext.junit.runners.AndroidJUnit4
import net.ixlevia.app.data.Fmt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** 渠道页（筛选、启停、测速、余额、删除）与发布公告（issue 12）。以 root 登录。 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class ChannelsTest : StubTest() {
    override val signedInAs = "root"
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * With sub set, matching is by substring, which the latency and balance checks need because
     * their text carries numbers after the known part.
     */
    private fun seen(t: String, sub: Boolean = false) = rule.onAllNodesWithText(t, substring = sub).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws once 30 000 ms pass without c returning true, so a wait that never comes
     * true fails the test.
     */
    private fun until(c: () -> Boolean) = rule.waitUntil(30_000, c)
    private fun waitFor(t: String, sub: Boolean = false) = until { seen(t, sub) }
    /**
     * A label can also appear as plain text, so the match requires a click action. When several
     * rows share a button label, the first one is taken.
     */
    private fun click(t: String) = rule.onAllNodes(hasText(t) and hasClickAction()).onFirst().performClick()
    /**
     * isSelectable picks the bottom navigation item rather than a heading or button with the same
     * text.
     */
    private fun tab(t: String) = rule.onNode(hasText(t) and isSelectable()).performClick()
    /**
     * Copies the channel list while holding the stub's lock, so later checks iterate a snapshot
     * and not a list the stub may change.
     */
    private fun channels() = synchronized(stub) { stub.channels.toList() }
    private fun start(t: String) { waitFor("忽略"); click("忽略"); tab(t) }
    private fun openChannels() {
        // A visible channel name only proves the list loaded; the overview shows names too, hence
        // the extra wait below.
        start("管理"); click("渠道"); waitFor(channels().first().name)
        // the overview lists channel names too: wait for the channels page's own row buttons
        until { rule.onAllNodes(hasText("测速") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun unavailableFilterShowsStubsDisabledChannelsIncludingOneJustDisabled() { // 83 84
        openChannels()
        // The first "停用" button is expected to belong to the first enabled (status 1) channel,
        // which the message with its name confirms.
        val target = channels().first { it.status == 1 }
        click("停用")
        waitFor("已停用「${target.name}」")
        assertEquals(2, target.status)
        click("不可用")
        // Under "不可用", each channel must be shown exactly when its status is not 1. This covers
        // the stub's own disabled channels and the one just disabled.
        until { channels().all { seen(it.name) == (it.status != 1) } }
    }

    @Test fun testShowsMeasuredSecondsBalanceRefreshesAndDeleteAfterConfirm() { // 85 86 87
        openChannels()
        val ch = channels().first()
        click("测速")
        val msg = "「${ch.name}」通,耗时 "
        waitFor(msg, true)
        // Reads the full text of the first matching node, since the substring match alone does not
        // give the number.
        val shown = rule.onAllNodesWithText(msg, substring = true).fetchSemanticsNodes().first()
            .config[SemanticsProperties.Text].first().text
        // Strips the known prefix and the " 秒" suffix, e.g. "…耗时 0.35 秒" gives 0.35.
        val secs = shown.removePrefix(msg).removeSuffix(" 秒").toDouble()
        // responseTime is in ms. A tolerance of 0.011 s allows two-decimal rounding: 347 ms is
        // 0.347 s, shown as 0.35, a gap of 0.003.
        assertTrue(ch.responseTime > 0 && Math.abs(secs - ch.responseTime / 1000.0) <= 0.011)
        waitFor(" · ${ch.responseTime}ms", true)

        click("查余额")
        waitFor("「${ch.name}」余额已刷新")
        assertTrue(ch.balance > 0)
        // The expected text uses the app's own Fmt.price, so it matches whatever rounding that
        // applies.
        waitFor("余额 ${Fmt.price(ch.balance)}", true)

        val last = channels().last()
        // onLast targets the last row's delete button, which the test pairs with
        // channels().last().
        rule.onAllNodes(hasText("删除") and hasClickAction()).onLast().performClick()
        waitFor("删除「${last.name}」?")
        // The confirm button is also labelled "删除"; hasAnyAncestor(isDialog()) keeps row buttons
        // from matching.
        rule.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
        // Requires both the stub's removal and the row's disappearance.
        until { channels().none { it.id == last.id } && !seen(last.name) }
    }

    @Test fun publishedAnnouncementReachesStubStatusAndNotifyTabAndEmptyIsRefused() { // 88
        start("控制台"); waitFor("发布公告"); click("发布公告")
        val publish = rule.onNode(hasText("发布") and hasClickAction())
        publish.assertIsNotEnabled()
        // Text made only of spaces must still leave "发布" disabled.
        rule.onNode(hasSetTextAction()).performTextReplacement("   ")
        publish.assertIsNotEnabled()
        val text = "今晚 23:00 升级网关，约十分钟。"
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        // Choosing "提醒" must reach the stub as type "warning".
        click("提醒"); publish.performClick()
        until { synchronized(stub) { stub.announcements.any { it.content == text && it.type == "warning" } } }
        // onNode fails on a missing node, so the test waits for the "通知" tab to exist before
        // tapping it.
        until { rule.onAllNodes(hasText("通知") and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        tab("通知")
        waitFor(text)
    }
}
