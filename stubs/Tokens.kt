// 令牌、分组与模型、请求日志与用量、免费鸡蛋，以及用令牌 key 读的 OpenAI 式余额接口。
package net.ixlevia.stub

import kotlinx.serialization.json.JsonObject

internal fun StubServer.tokenRoutes() {
    fun Call.own(id: Int) = tokens.firstOrNull { it.id == id && it.userId == me.id } ?: deny("令牌不存在")
    fun Token.fill(b: JsonObject) {
        name = b.str("name").trim(); remainQuota = b.num("remain_quota").toLong(); unlimited = b.bool("unlimited_quota")
        expiredTime = b.num("expired_time").toLong(); group = b.str("group"); modelLimitsEnabled = b.bool("model_limits_enabled")
        modelLimits = b.str("model_limits"); allowIps = b.str("allow_ips"); crossGroupRetry = b.bool("cross_group_retry")
        if (name.isEmpty()) deny("令牌名称不能为空")
    }

    on("GET", "/api/token/") { page(tokens.filter { it.userId == me.id }.sortedByDescending { it.id }.map { it.json(now()) }) }
    on("POST", "/api/token/") {
        Token(nextId(), me.id, "", now()).also { it.fill(body) }.let { tokens += it }
        ok(message = "令牌已创建")
    }
    on("PUT", "/api/token/") {
        val t = own(body.num("id").toInt())
        // 字段缺省即 app 数据类的默认值（status 缺省为 1）
        if (q["status_only"] == "true") t.status = if ("status" in body) body.num("status").toInt() else 1 else t.fill(body)
        ok(t.json(now()))
    }
    on("DELETE", "/api/token/{id}") {
        val t = own(arg())
        tokens.remove(t)
        if (egg?.tokenId == t.id) egg = null
        ok(message = "令牌已删除")
    }
    on("POST", "/api/token/{id}/key") { obj("key" to own(arg()).fullKey) }

    on("GET", "/api/user/self/groups") { groupDesc.mapValues { (g, d) -> obj("desc" to d, "ratio" to groupRatio[g]) } }
    on("GET", "/api/user/models") { models.filter { m -> m.groups.any { it in groupDesc } }.map { it.name } }

    on("GET", "/api/log/self") { page(records.filter { it.userId == me.id }.sortedByDescending { it.createdAt }) }
    // 用量点：本人请求按小时、模型、分组汇总
    on("GET", "/api/data/self") {
        val from = q["start_timestamp"]?.toLongOrNull() ?: 0
        val to = q["end_timestamp"]?.toLongOrNull() ?: now()
        records.filter { it.userId == me.id && it.createdAt in from..to }
            .groupBy { Triple(it.createdAt / 3600 * 3600, it.model, it.group) }.toSortedMap(compareBy({ it.first }, { it.second }, { it.third }))
            .map { (k, rs) ->
                obj(
                    "user_id" to me.id, "username" to me.username, "model_name" to k.second, "created_at" to k.first, "use_group" to k.third,
                    "token_used" to rs.sumOf { it.prompt + it.completion }, "count" to rs.size, "quota" to rs.sumOf { it.quota },
                )
            }
    }

    on("GET", "/api/free_egg", PUBLIC) { raw(obj("success" to true, "message" to "", "data" to eggJson())) }
    on("POST", "/api/free_egg", ADMIN) {
        val key = body.str("key").removePrefix("sk-")
        val t = tokens.firstOrNull { it.key == key } ?: deny("令牌不存在")
        if (t.userId != me.id) deny("只能发布自己的令牌")
        egg = Egg(t.id, body.str("name").ifBlank { t.name }, now())
        ok(eggJson(), "已发布")
    }
    on("DELETE", "/api/free_egg", ADMIN) { egg = null; ok(message = "已下架") }

    // OpenAI 式余额：以令牌 key 为 bearer，按该令牌自己的额度与用量算（单位：元；无限额 = 100000000）
    fun Call.keyToken(): Token {
        val key = header("Authorization")?.removePrefix("Bearer ")?.trim()?.removePrefix("sk-")
        return tokens.firstOrNull { it.key == key && it.state(now()) != 2 } ?: deny("无效的令牌", 401)
    }
    on("GET", "/v1/dashboard/billing/subscription", PUBLIC) {
        val t = keyToken()
        val hard = if (t.unlimited) 100_000_000.0 else (t.remainQuota + t.usedQuota) / quotaPerUnit
        raw(obj(
            "object" to "billing_subscription", "has_payment_method" to true, "soft_limit_usd" to hard, "hard_limit_usd" to hard,
            "system_hard_limit_usd" to hard, "access_until" to if (t.expiredTime == -1L) 0 else t.expiredTime,
        ))
    }
    on("GET", "/v1/dashboard/billing/usage", PUBLIC) {
        raw(obj("object" to "list", "total_usage" to keyToken().usedQuota / quotaPerUnit * 100))
    }
}

internal fun StubServer.eggJson(): JsonObject? {
    val e = egg ?: return null
    val t = tokens.firstOrNull { it.id == e.tokenId } ?: return null
    val names = if (t.modelLimitsEnabled) t.modelLimits.split(",").filter { it.isNotBlank() }
    else models.filter { m -> m.groups.contains(t.group.ifBlank { "default" }) }.map { it.name }
    return obj(
        "key" to t.fullKey, "name" to e.name, "remain_quota" to t.remainQuota, "unlimited" to t.unlimited,
        "expired_time" to t.expiredTime, "models" to names, "updated_at" to e.updatedAt,
    )
}
