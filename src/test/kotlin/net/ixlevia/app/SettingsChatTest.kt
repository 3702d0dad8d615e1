/*
 * Drives MainActivity under Robolectric, signed in as alice, and checks each settings control
 * against the leaf_prefs preferences, the drawn window, intents recorded by Robolectric shadows,
 * and the StubServer's users and records. Every test first taps 忽略 and 控制台 through openConsole;
 * openSettings then taps the 设置 icon and waits for 外观. Waits use waitUntil with a 30-second limit
 * because screen content arrives asynchronously from the server. started() empties Robolectric's
 * started-activity queue, so a test calls it once to throw away earlier intents before the tap it
 * wants to inspect.
 */
package net.ixlevia.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import java.io.ByteArrayInputStream
import java.io.File

/** Settings and Chat (issue 13), signed in as alice; settings are checked in Prefs leaf_prefs. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp")
class SettingsChatTest : StubTest() {
    /**
     * Makes the base class's rule write alice's session into leaf_session before MainActivity
     * launches, so each test starts signed in.
     */
    override val signedInAs = "alice"
    /**
     * Declared without an order, so it sits inside the base class's Int.MIN_VALUE rule and
     * launches the activity after base_url is stored.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up again on every access, so each assert reads what the app has just written.
     */
    private val prefs get() = app.getSharedPreferences("leaf_prefs", Context.MODE_PRIVATE)
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    /**
     * Polls until at least one node shows exactly this text; waitUntil throws after 30 seconds,
     * which fails the test.
     */
    private fun seen(text: String) = rule.waitUntil(30_000) { count(text) > 0 }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun openConsole() {
        seen("忽略"); click("忽略")
        click("控制台")
        // A node whose content description is exactly the one-element list [设置] means the console
        // has rendered its settings icon, which openSettings clicks next.
        rule.waitUntil(30_000) { rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf("设置"))).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun openSettings() {
        openConsole()
        rule.onNodeWithContentDescription("设置").performClick()
        seen("外观")
    }

    /** Sliders with the given value range, in screen order. */
    private fun sliders(from: Float) = rule.onAllNodes(SemanticsMatcher("slider") {
        // Selects sliders by where their range starts: the tests use 0 for the backdrop opacity
        // and blur sliders and 1 for the low-balance threshold slider.
        it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range?.start == from
    })

    /** Mean luminance of the window (0..255). */
    private fun luminance(): Double {
        // Lets recomposition finish so the bitmap shows the latest theme.
        rule.waitForIdle()
        val v = rule.activity.window.decorView
        // Real pixels come from the NATIVE graphics mode set on the class.
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        // Samples every seventh pixel and weights red, green and blue by 0.3, 0.59 and 0.11; a
        // white pixel gives 76.5 + 150.45 + 28.05 = 255.0 and a black one 0.
        return px.asSequence().filterIndexed { i, _ -> i % 7 == 0 }
            .map { 0.3 * (it shr 16 and 255) + 0.59 * (it shr 8 and 255) + 0.11 * (it and 255) }.average()
    }

    /** Every activity started since the last call (from the activity or the application). */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    // jobs 120 theme mode, 121 accent and clearing it
    @Test fun darkModeIsStoredAndAppliedAccentTogglesOff() {
        openSettings()
        val light = luminance()
        click("深色")
        assertEquals("dark", prefs.getString("theme_mode", null))
        assertTrue(luminance() < light / 2) // the window turns dark
        click("琥珀")
        assertEquals("#B5722A", prefs.getString("accent_hex", null))
        // A second tap on the selected accent clears it by storing an empty string, so the key
        // still exists and the null default is not returned.
        click("琥珀")
        assertEquals("", prefs.getString("accent_hex", null))
    }

    // jobs 122 pick a backdrop (GetContent), 124 opacity and blur, 123 clear it
    @Test fun pickedImageBecomesBackdropFileAndClears() {
        openSettings()
        val uri = Uri.parse("content://net.ixlevia.test/wall.png")
        val bytes = ByteArray(2048) { (it * 7).toByte() }
        // The shadowed content resolver serves these bytes for the URI, so the app's copy can be
        // compared byte for byte.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        click("选择背景图")
        rule.waitForIdle()
        val activity = shadowOf(rule.activity)
        // Pops queued launches until the GET_CONTENT picker request appears, skipping any other
        // activity started earlier.
        val pick = generateSequence { activity.nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        assertEquals("image/*", pick.intent.type)
        // Delivers the picked URI as a RESULT_OK result, as if the user had chosen the image.
        activity.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        seen("已设置")
        // backdrop_uri holds a file path rather than the content URI: the app copies the picked
        // stream into filesDir.
        val file = File(prefs.getString("backdrop_uri", "")!!)
        assertEquals(app.filesDir, file.parentFile)
        assertArrayEquals(bytes, file.readBytes())
        // Of the sliders whose range starts at 0, the first drives backdrop_alpha and the second
        // backdrop_blur, as the asserts below check.
        sliders(0f)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        sliders(0f)[1].performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
        assertEquals(40, prefs.getInt("backdrop_alpha", 0))
        assertEquals(30, prefs.getInt("backdrop_blur", 0))
        seen("背景透明度 40%")
        click("清除背景")
        seen("未设置")
        assertEquals("", prefs.getString("backdrop_uri", null))
    }

    // jobs 125-127 the three switches, 128 low-balance threshold
    @Test fun switchesAndThresholdAreStored() {
        openSettings()
        // The threshold is stored as a Float, so it is compared within 0.01, and the label shows
        // it with one decimal.
        sliders(1f)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(10.9f) }
        assertEquals(10.9f, prefs.getFloat("low_balance_threshold", 0f), 0.01f)
        seen("提醒阈值:10.9 元")
        click("公告提醒"); click("版本更新"); click("余额不足")
        // These reads default to true, so false proves each tap actually wrote an off value.
        assertEquals(false, prefs.getBoolean("notify_announcement", true))
        assertEquals(false, prefs.getBoolean("notify_update", true))
        assertEquals(false, prefs.getBoolean("notify_low_balance", true))
        rule.waitUntil(30_000) { count("提醒阈值:10.9 元") == 0 } // the threshold hides with its switch
    }

    // jobs 129 check for updates, 130 download page, 131 battery optimisation, 132 vendor autostart
    @Test fun updateCheckDownloadPageAndBackgroundPermissions() {
        // Set before the settings screen opens, because the autostart hint and the intent checked
        // at the end depend on the manufacturer.
        ShadowBuild.setManufacturer("Xiaomi")
        openSettings()
        // The server's /api/app/version route returns appVersion, so the check sees 1.3.0.
        stub.appVersion = "1.3.0"
        click("检查更新")
        seen("有新版本 1.3.0")
        // Restored at once because the server is shared by the whole test class and later tests
        // would otherwise see 1.3.0.
        stub.appVersion = "1.2.0"
        // Empties the queue so that single() below sees only the intent from the next tap.
        started()
        click("去下载页")
        val view = started().single()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!.endsWith("/app/download"))
        click("忽略电池优化")
        val battery = started().single()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        // The battery request names this app through a package: URI.
        assertEquals("package:${app.packageName}", battery.dataString)
        seen("Xiaomi 需要在系统管家里允许自启动")
        click("打开自启动设置")
        assertEquals("com.miui.securitycenter", started().single().component!!.packageName)
    }

    // jobs 117 pick a model, 118 send and read the stand-in's reply (quota charged), an empty message is not sent, 119 back
    @Test fun chatMessageGetsStandInReplyAndChargesQuota() {
        // Read before the UI starts, so the charge for one message can be checked exactly.
        val quota = stub.user("alice")!!.quota
        // Remembers how many usage records exist, so drop(logs) isolates the one this chat adds.
        val logs = stub.records.size
        openConsole()
        click("对话")
        seen("gpt-4o-mini")
        // Tapping the current model name opens the picker, from which gpt-4o is then chosen.
        click("gpt-4o-mini")
        click("gpt-4o")
        seen("gpt-4o")
        rule.onNodeWithText("发送").assertIsNotEnabled()
        val input = rule.onNode(hasSetTextAction())
        // Whitespace-only input must leave send disabled, so a blank message cannot be sent.
        input.performTextReplacement("   ")
        rule.onNodeWithText("发送").assertIsNotEnabled()
        input.performTextReplacement("你好呀")
        click("发送")
        // The reply embeds the model, the round number and the message's character count: 你好呀 has
        // 3 characters.
        seen("（gpt-4o 替身回答，第 1 轮）你说的是「你好呀」，共 3 个字。")
        seen("你好呀")
        // Read under the server's lock because its thread may still be writing; single fails
        // unless exactly one record was added.
        val record = synchronized(stub) { stub.records.drop(logs).single() }
        assertEquals("gpt-4o", record.model)
        assertTrue(record.quota > 0)
        // The balance must fall by exactly the record's quota, e.g. 1,000 before and a record of
        // 30 leave 970.
        assertEquals(quota - record.quota, stub.user("alice")!!.quota)
        rule.onNodeWithContentDescription("返回").performClick()
        seen("控制台")
    }
}
