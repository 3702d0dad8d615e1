/*
 * Launches MainActivity against the StubServer with nobody signed in, waits for the 模型 tab, then
 * walks the semantics tree to print every text and check that all five tab labels are present. It
 * also draws the window into a bitmap, saves it as target/start.png and samples one pixel to check
 * where the blue background colour falls.
 */
package net.ixlevia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: LeafApplication and MainActivity against the stub; prints the screen's texts, saves target/start.png. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartAppTest : StubTest() {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsAndShowsTheTabs() {
        rule.waitUntil(30_000) { rule.onAllNodesWithText("模型").fetchSemanticsNodes().isNotEmpty() }
        // Walks the unmerged tree level by level: each step replaces the current level with all
        // its children and stops once a level is empty; multi-part texts are joined with spaces.
        val texts = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }.toList()
        }
        texts.forEach(::println)
        assertTrue(texts.containsAll(listOf("模型", "控制台", "鸡蛋", "通知", "管理")))
        val view = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        // The path is relative to the working directory, and writing fails if the target folder
        // does not exist.
        File("target/start.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // 极光色团按屏幕比例铺开：蓝色团在左下（26%, 90%），不是全挤在左上角
        val p = bmp.getPixel(bmp.width * 26 / 100, bmp.height * 88 / 100)
        assertTrue(Color.blue(p) - Color.red(p) > 30)
    }
}
