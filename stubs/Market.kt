// 模型广场：价格目录，以及由本服务器请求记录算出的性能概览、单模型详情与用量排行。
package net.ixlevia.stub

internal val vendors = listOf(
    obj("id" to 1, "name" to "OpenAI", "icon" to ""), obj("id" to 2, "name" to "Anthropic", "icon" to ""),
    obj("id" to 3, "name" to "Google", "icon" to ""), obj("id" to 4, "name" to "DeepSeek", "icon" to ""),
)

/** 一次请求的额度：按次计费 = 单价 × 单位额度；按量 = (输入 + 输出 × 补全倍率) × 模型倍率；表达式计费按每百万 token 单价。都乘分组倍率。 */
internal fun StubServer.quotaFor(m: Model, group: String, prompt: Int, completion: Int): Long {
    val gr = groupRatio[group] ?: 1.0
    // Only the first number multiplying p and the first multiplying c are read from the
    // expression, and a missing one counts as 0. Everything else in it, tier conditions included,
    // is ignored, whereas a real tiered expression is evaluated whole. With p * 2 and c * 8, 1000
    // prompt and 500 completion tokens give 6000 / 1,000,000 × quotaPerUnit.
    val coef = { v: String -> Regex("""\b$v\s*\*\s*([0-9.]+)""").find(m.expr)?.groupValues?.get(1)?.toDouble() ?: 0.0 }
    val q = when {
        m.perRequest > 0 -> m.perRequest * quotaPerUnit
        m.expr.isNotEmpty() -> (prompt * coef("p") + completion * coef("c")) / 1_000_000 * quotaPerUnit
        else -> (prompt + completion * m.completion) * m.ratio
    }
    return Math.round(q * gr)
}

private fun List<Record>.stats(): List<Pair<String, Any?>> {
    val done = filter { it.ok }
    return listOf(
        "avg_latency_ms" to if (isEmpty()) 0.0 else map { it.latencyMs }.average(),
        "avg_ttft_ms" to if (done.isEmpty()) 0.0 else done.map { it.ttftMs }.average(),
        "success_rate" to if (isEmpty()) 0.0 else done.size * 100.0 / size,
        "avg_tps" to if (done.isEmpty()) 0.0 else done.map { it.tps }.average(),
    )
}

private fun List<Record>.hourly() = groupBy { it.createdAt / 3600 * 3600 }.toSortedMap().map { (ts, rs) -> obj("ts" to ts, *rs.stats().toTypedArray()) }

private fun List<Record>.point(name: String) = obj("model_name" to name, *stats().toTypedArray(), "recent_success_series" to hourly())

internal fun StubServer.marketRoutes() {
    on("GET", "/api/pricing", PUBLIC) {
        raw(obj(
            "success" to true, "message" to "", "data" to models, "vendors" to vendors, "group_ratio" to groupRatio,
            "usable_group" to groupDesc, "auto_groups" to groupDesc.keys.toList(),
        ))
    }
    on("GET", "/api/perf/summary", PUBLIC) {
        val from = now() - 86_400
        val rs = records.filter { it.createdAt >= from }
        raw(obj("success" to true, "data" to obj(
            "summary" to rs.point(""), "models" to rs.groupBy { it.model }.map { (m, g) -> g.point(m) },
            "window_start" to from, "window_end" to now(),
        )))
    }
    on("GET", "/api/perf/model", PUBLIC) {
        val model = q["model"].orEmpty()
        val hours = q["hours"]?.toIntOrNull() ?: 24
        val rs = records.filter { it.model == model && it.createdAt >= now() - hours * 3600L }
        raw(obj("success" to true, "data" to obj(
            "model_name" to model, "summary" to rs.point(model), "series" to rs.hourly(),
            "groups" to rs.groupBy { it.group }.map { (g, l) -> obj("group" to g, *l.stats().toTypedArray()) },
        )))
    }
    // 排行：最近 days 天各模型的 token 数，与前一个同长窗口比增长
    on("GET", "/api/perf/ranking", PUBLIC) {
        val span = (q["days"]?.toLongOrNull() ?: 14) * 86_400
        fun tokensIn(from: Long, to: Long) = records.filter { it.createdAt in from until to }.groupBy { it.model }
            .mapValues { (_, l) -> l.sumOf { (it.prompt + it.completion).toLong() } }
        val cur = tokensIn(now() - span, now() + 1)
        val prev = tokensIn(now() - 2 * span, now() - span)
        val total = cur.values.sum().coerceAtLeast(1)
        obj("models" to cur.entries.sortedByDescending { it.value }.mapIndexed { i, (m, n) ->
            val vendor = models.firstOrNull { it.name == m }?.vendor
            obj(
                "rank" to i + 1, "model_name" to m, "vendor" to vendors.firstOrNull { it.str("id") == "$vendor" }?.str("name").orEmpty(),
                "total_tokens" to n, "share" to n * 100.0 / total,
                "growth_pct" to (prev[m]?.let { (n - it) * 100.0 / it } ?: 0.0),
            )
        })
    }
}

