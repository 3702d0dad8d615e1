package net.ixlevia.app.data

/** Price display helpers for pricing models. */
object Pricing {
    const val QUOTA_TYPE_REQUEST = 1

    // ---- tiered dynamic billing ----

    private fun coefficient(expr: String, variable: String): Double? {
        // Matches the variable as a whole word followed by "*" and a non-negative decimal, e.g. "p
        // * 2.5" gives 2.5. Only the first match counts. "2.5 * p" does not match, and "cr * 0.5"
        // does not match "c", because "*" must follow the name.
        val m = Regex("""\b$variable[ \t]*\*[ \t]*([0-9]+(?:\.[0-9]+)?)""").find(expr) ?: return null
        return m.groupValues.getOrNull(1)?.toDoubleOrNull()
    }

    private fun fixedAmount(expr: String): Double? {
        // "fixed(0.02)" gives 0.02; a negative or non-numeric argument gives null.
        val m = Regex("""fixed\([ \t]*([0-9]+(?:\.[0-9]+)?)[ \t]*\)""").find(expr) ?: return null
        return m.groupValues.getOrNull(1)?.toDoubleOrNull()
    }

    /** True when the model uses a tiered billing expression. */
    fun isDynamic(model: PricingModel): Boolean = model.billingMode == "tiered_expr"

    /** Tiered expressions count as per-request only when they have a fixed amount and no per-unit coefficient. */
    fun isRequestBilled(model: PricingModel): Boolean {
        if (isDynamic(model)) {
            val e = model.billingExpr
            val perUnitCoeff =
                coefficient(e, "p") != null || coefficient(e, "c") != null || coefficient(e, "cr") != null ||
                coefficient(e, "cc") != null || coefficient(e, "len") != null || coefficient(e, "img") != null ||
                coefficient(e, "ai") != null || coefficient(e, "ao") != null
            // Any per-unit coefficient makes the model per-unit, even if a fixed amount is also
            // present.
            if (perUnitCoeff) return false
            return fixedAmount(e) != null
        }
        return model.quotaType == QUOTA_TYPE_REQUEST
    }

    /** Group multiplier for *display*. `selected` null, "all" or not enabled → cheapest (min) ratio. */
    private fun groupRatio(m: PricingModel, ratios: Map<String, Double>, selected: String?): Double {
        val eg = m.enableGroups
        // An enabled group that is chosen explicitly wins. A missing ratio for it counts as 1.0.
        if (selected != null && selected != "all" && eg.contains(selected)) {
            return ratios[selected] ?: 1.0
        }
        if (eg.isEmpty()) return 1.0
        // With ratios a=1.5 and b=0.8 the result is 0.8. Groups with no ratio are ignored, and 1.0
        // is used if none has one.
        var lo = Double.MAX_VALUE
        for (g in eg) {
            val r = ratios[g]
            if (r != null && r < lo) lo = r
        }
        return if (lo == Double.MAX_VALUE) 1.0 else lo
    }

    /** Input price (×rate) per 1M tokens. */
    fun inputPerMillion(model: PricingModel, ratios: Map<String, Double>, selected: String?, rate: Double): Double {
        if (isDynamic(model)) {
            val e = model.billingExpr
            val p = coefficient(e, "p")
            // With no "p" coefficient, the fixed amount is used without the group ratio, or 0.0
            // when there is neither.
            return if (p == null) (fixedAmount(e) ?: 0.0) * rate
            else p * groupRatio(model, ratios, selected) * rate
        }
        if (model.quotaType == QUOTA_TYPE_REQUEST) return model.modelPrice * rate
        val mr = model.modelRatio
        // For example, modelRatio 1.5, group ratio 1.0 and rate 1.0 give 3.0.
        return mr * 2 * groupRatio(model, ratios, selected) * rate
    }

    /** Output price (×rate) per 1M tokens. */
    fun outputPerMillion(model: PricingModel, ratios: Map<String, Double>, selected: String?, rate: Double): Double {
        if (isDynamic(model)) {
            val e = model.billingExpr
            val c = coefficient(e, "c")
            return if (c != null) c * groupRatio(model, ratios, selected) * rate
            else (fixedAmount(e) ?: 0.0) * rate
        }
        if (model.quotaType == QUOTA_TYPE_REQUEST) return model.modelPrice * rate
        // The input price already includes the group ratio and rate, so they are not applied again
        // here.
        val input = inputPerMillion(model, ratios, selected, rate)
        // A completionRatio of zero or less counts as 1, so output equals input. Input 3.0 with
        // ratio 4 gives 12.0.
        val cr = if (model.completionRatio > 0) model.completionRatio else 1.0
        return input * cr
    }

    /** Prompt-cache read price (×rate) per 1M tokens, or null when none exists:
     *  the `cr` coefficient for tiered models, input price × cacheRatio for token-billed,
     *  and null for request-billed models. */
    fun cacheReadPerMillion(model: PricingModel, ratios: Map<String, Double>, selected: String?, rate: Double): Double? {
        if (isDynamic(model)) {
            val cr = coefficient(model.billingExpr, "cr") ?: return null
            return cr * groupRatio(model, ratios, selected) * rate
        }
        if (model.quotaType == QUOTA_TYPE_REQUEST) return null
        // A null cacheRatio means no cache price. Input 3.0 × 0.1 gives 0.3.
        val cr = model.cacheRatio ?: return null
        return inputPerMillion(model, ratios, selected, rate) * cr
    }

    /** Per-request price (×rate). */
    fun perRequest(model: PricingModel, ratios: Map<String, Double>, selected: String?, rate: Double): Double {
        // fixed(0.02) with group ratio 0.8 and rate 7 gives 0.112. A tiered model with no fixed
        // amount gives 0.0.
        if (isDynamic(model)) return fixedAmount(model.billingExpr)?.let { it * groupRatio(model, ratios, selected) * rate } ?: 0.0
        return model.modelPrice * rate
    }

    /** Shortened endpoint label. */
    fun endpointLabel(type: String): String = when (type) {
        "openai" -> "OpenAI"
        "openai-response", "openai-response-compact" -> "Responses"
        "anthropic" -> "Claude"
        "gemini" -> "Gemini"
        "embeddings" -> "向量"
        "rerank" -> "重排"
        "image-generation" -> "图像"
        "audio" -> "音频"
        "openai-alpha-search" -> "Search"
        "moderation" -> "审核"
        else -> type
    }

    /**
     * Returns "" when no vendor has a matching id.
     */
    fun vendorName(model: PricingModel, vendors: List<VendorDto>): String =
        vendors.firstOrNull { it.id == model.vendorId }?.name ?: ""
}
