package net.ixlevia.app

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Locale

/** Market tab (issue 5), signed out: catalogue, search / vendor / kind filters, sorts, model detail, perf, error row. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h3000dp")
class MarketTest : StubTest() {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun seen(text: String) = rule.waitUntil(30_000) { count(text) > 0 }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** Model names of the cards shown, top to bottom (a card is a clickable node led by its name). */
    private fun cards(): List<String> {
        val names = stub.models.map { it.name }
        return rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text }.filter { it in names }
    }

    private fun addModel() = synchronized(stub) { stub.models += net.ixlevia.stub.Model("added-model", 1, listOf("default"), listOf("openai")) }

    private fun openMarket() {
        seen("忽略"); click("忽略")
        click("模型")
        seen("${stub.models.size} 个可用")
    }

    // jobs 32 (load; the first one runs from the resume observer of job 14), 34 search, 35 vendor, 38 kind, 37 sort
    @Test fun catalogueFiltersAndSorts() {
        openMarket()
        val all = stub.models.map { it.name }.sorted()
        assertEquals(all, cards())
        val search = rule.onNode(hasSetTextAction())
        search.performTextReplacement("GPT-4O")
        assertEquals(listOf("gpt-4o", "gpt-4o-mini"), cards())
        search.performTextReplacement("google") // vendor name matches too
        assertEquals(listOf("gemini-1.5-pro"), cards())
        search.performTextReplacement("")
        click("OpenAI")
        assertEquals(listOf("dall-e-3", "gpt-4o", "gpt-4o-mini", "text-embedding-3-small", "whisper-1"), cards())
        click("OpenAI") // tapping the chosen vendor again clears it
        assertEquals(all, cards())
        click("图像 1")
        assertEquals(listOf("dall-e-3"), cards())
        click("音频 1")
        assertEquals(listOf("whisper-1"), cards())
        click("对话 5")
        val cheapest = listOf("gpt-4o-mini", "deepseek-chat", "gemini-1.5-pro", "gpt-4o", "claude-3-5-sonnet")
        click("最低价")
        assertEquals(cheapest, cards())
        click("最高价")
        assertEquals(cheapest.reversed(), cards())
        click("名称")
        assertEquals(cheapest.sorted(), cards())
        seen("5 个结果")
        addModel()
        click("同步") // job 33: manual sync picks up a model the stub added
        seen("${stub.models.size} 个可用")
        synchronized(stub) { stub.models.removeAll { it.name == "added-model" } }
    }

    // jobs 39 detail with its prices, 40 the 24 h perf detail from the stub's records
    @Test fun detailShowsPricesAndPerf() {
        openMarket()
        assertEquals(1, count("¥4.38")) // gpt-4o-mini output: 0.075 × 2 × 4 × 7.3
        rule.onAllNodes(hasText("gpt-4o-mini") and hasClickAction()).onFirst().performClick()
        seen("按倍率")
        assertEquals(2, count("¥4.38"))
        click("性能")
        seen("各分组性能")
        val from = System.currentTimeMillis() / 1000 - 86_400
        val rs = stub.records.filter { it.model == "gpt-4o-mini" && it.createdAt >= from }
        val rate = rs.count { it.ok } * 100.0 / rs.size
        seen(String.format(Locale.US, "%.1f%%", rate)) // per-group table (all of them in default)
        assertEquals(true, count(String.format(Locale.US, "%.2f%%", rate)) >= 2) // card and sheet summary (/api/perf/summary)
        seen("延迟趋势（最近 24 小时）")
    }

    // job 36 group filter, 39 the detail sheet at the chosen group's prices
    @Test fun groupFilterKeepsItsModelsAndPrices() {
        openMarket()
        rule.onAllNodes(hasText("vip") and hasClickAction()).onFirst().performClick()
        assertEquals(stub.models.filter { "vip" in it.groups }.map { it.name }.sorted(), cards())
        assertEquals(1, count("¥6.57")) // gpt-4o-mini output at vip: 4.38 × 1.5
        click("全部分组")
        assertEquals(stub.models.map { it.name }.sorted(), cards())
        rule.onAllNodes(hasText("vip") and hasClickAction()).onFirst().performClick()
        rule.onAllNodes(hasText("gpt-4o-mini") and hasClickAction()).onFirst().performClick()
        seen("按倍率")
        assertEquals(2, count("¥6.57"))
    }

    // a failing load shows the error row; retry recovers
    @Test fun failedLoadShowsErrorRowAndRetryRecovers() {
        openMarket()
        val session = RuntimeEnvironment.getApplication().getSharedPreferences("leaf_session", Context.MODE_PRIVATE)
        session.edit().putString("base_url", stub.baseUrl + "/gone").commit()
        click("同步")
        seen("接口不存在")
        session.edit().putString("base_url", stub.baseUrl).commit()
        addModel()
        click("重试")
        seen("${stub.models.size} 个可用")
        assertEquals(0, count("接口不存在"))
        synchronized(stub) { stub.models.removeAll { it.name == "added-model" } }
    }
}
