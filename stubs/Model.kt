// 桩服务器的记录与 JSON 小工具：每类记录带 json()，字段名与 app 的 data 类（SerialName）一致。
package net.ixlevia.stub

import java.security.SecureRandom
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

internal val js = Json { ignoreUnknownKeys = true }
private val random = SecureRandom()

internal fun rnd(n: Int, chars: String = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789") =
    String(CharArray(n) { chars[random.nextInt(chars.length)] })

interface Js { fun json(): JsonObject }

internal fun el(v: Any?): JsonElement = when (v) {
    null, Unit -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Js -> v.json()
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to el(it.value) })
    is Iterable<*> -> JsonArray(v.map(::el))
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.associate { it.first to el(it.second) })

fun JsonObject.str(k: String): String = (this[k] as? JsonPrimitive)?.contentOrNull.orEmpty()
fun JsonObject.num(k: String): Double = (this[k] as? JsonPrimitive)?.doubleOrNull ?: 0.0
fun JsonObject.bool(k: String): Boolean = (this[k] as? JsonPrimitive)?.booleanOrNull ?: false
internal fun JsonElement.str() = jsonPrimitive.contentOrNull.orEmpty()

/** 分页：p 从 1 开始，page_size 默认 20。 */
internal fun Call.page(all: List<Any?>): JsonObject {
    val p = q["p"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    val size = q["page_size"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
    return obj("items" to all.drop((p - 1) * size).take(size), "total" to all.size, "page" to p, "page_size" to size)
}

class User(val id: Int, var username: String, var password: String, var role: Int = USER, var email: String = "", var quota: Long = 0, val createdAt: Long = 0) : Js {
    var displayName = username
    var status = 1 // 1 正常，2 封禁
    var group = "default"
    var usedQuota = 0L
    var requestCount = 0
    val affCode = rnd(4, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789")
    var affCount = 0
    var affQuota = 0L
    var lastLoginAt = 0L
    var billingPref = "subscription_first"
    override fun json() = obj(
        "id" to id, "username" to username, "display_name" to displayName, "role" to role, "status" to status,
        "email" to email, "group" to group, "quota" to quota, "used_quota" to usedQuota, "request_count" to requestCount,
        "aff_code" to affCode, "aff_count" to affCount, "aff_quota" to affQuota, "created_at" to createdAt, "last_login_at" to lastLoginAt,
    )
}

/** 一次登录 = 一台设备的会话：access token（会过期）+ refresh cookie。 */
class Session(val sid: String, val userId: Int, val userAgent: String, val ip: String, val createdAt: Long) {
    var access = ""
    var accessExp = 0L
    val refresh = rnd(40)
    var refreshExp = 0L
    var lastActive = createdAt
    var revoked = false
    fun json(current: Boolean) = obj(
        "sid" to sid, "current" to current, "login_method" to "password", "ip" to ip, "user_agent" to userAgent,
        "created_at" to createdAt, "last_active_at" to lastActive, "expires_at" to refreshExp,
    )
}

class Token(val id: Int, val userId: Int, var name: String, val createdTime: Long) {
    /** 不带 sk- 前缀的完整 key。 */
    val key = rnd(48)
    var status = 1 // 1 启用，2 停用；3 过期、4 耗尽由 state() 算出
    var remainQuota = 0L
    var unlimited = true
    var usedQuota = 0L
    var accessedTime = 0L
    var expiredTime = -1L
    var group = ""
    var modelLimitsEnabled = false
    var modelLimits = ""
    var allowIps = ""
    var crossGroupRetry = false
    val fullKey get() = "sk-$key"
    fun state(now: Long) = when {
        status != 1 -> status
        expiredTime != -1L && expiredTime < now -> 3
        !unlimited && remainQuota <= 0 -> 4
        else -> 1
    }
    /** 列表里的 key 打码，完整 key 只由 /api/token/{id}/key 给出。 */
    fun json(now: Long) = obj(
        "id" to id, "name" to name, "key" to "sk-${key.take(4)}**********${key.takeLast(4)}", "status" to state(now),
        "remain_quota" to remainQuota, "unlimited_quota" to unlimited, "used_quota" to usedQuota, "created_time" to createdTime,
        "accessed_time" to accessedTime, "expired_time" to expiredTime, "group" to group, "model_limits_enabled" to modelLimitsEnabled,
        "model_limits" to modelLimits, "allow_ips" to allowIps, "cross_group_retry" to crossGroupRetry,
    )
}

/** 一次计量请求（请求日志、用量、性能与排行都由它算出）。 */
class Record(
    val id: Int, val userId: Int, val createdAt: Long, val model: String, val group: String, val tokenName: String,
    val channelId: Int, val prompt: Int, val completion: Int, val quota: Long, val latencyMs: Int, val ttftMs: Int, val ok: Boolean,
) : Js {
    val tps get() = if (ok) completion * 1000.0 / (latencyMs - ttftMs).coerceAtLeast(1) else 0.0
    override fun json() = obj(
        "id" to id, "created_at" to createdAt, "model_name" to model, "token_name" to tokenName, "prompt_tokens" to prompt,
        "completion_tokens" to completion, "quota" to quota, "use_time" to (latencyMs + 999) / 1000, "group" to group,
    )
}

class Code(val id: Int, val name: String, val key: String, val quota: Long, val createdTime: Long) : Js {
    var status = 1 // 1 未使用，3 已使用
    var redeemedTime = 0L
    var usedUserId = 0
    var expiredTime = 0L
    override fun json() = obj(
        "id" to id, "name" to name, "key" to key, "status" to status, "quota" to quota, "created_time" to createdTime,
        "redeemed_time" to redeemedTime, "expired_time" to expiredTime, "used_user_id" to usedUserId,
    )
}

class Channel(val id: Int, var name: String, val type: Int, var status: Int, val group: String, val models: String, val credit: Long) : Js {
    var usedQuota = 0L
    var balance = 0.0
    var responseTime = 0
    var testTime = 0L
    var priority = 0L
    var weight = 1
    /** 替身上游是否故意不通（自动禁用的那条渠道）。 */
    @Volatile var upstreamDown = false
    fun serves(model: String, grp: String) = model in models.split(",") && grp in group.split(",")
    /**
     * tag and remark are always null in this stub, while a channel on the real server can carry
     * both.
     */
    override fun json() = obj(
        "id" to id, "name" to name, "type" to type, "status" to status, "group" to group, "models" to models,
        "used_quota" to usedQuota, "balance" to balance, "response_time" to responseTime, "test_time" to testTime,
        "priority" to priority, "weight" to weight, "tag" to null, "remark" to null,
    )
}

class Checkin(val userId: Int, val date: String, val quota: Long)

/** 充值订单：支付页只记下它被打开过，从不入账。 */
class Order(val id: Int, val userId: Int, val tradeNo: String, val amount: Long, val money: Double, val method: String, val createTime: Long) : Js {
    var status = "pending"
    var completeTime = 0L
    var payPageOpened = 0
    override fun json() = obj(
        "id" to id, "user_id" to userId, "amount" to amount, "money" to money, "trade_no" to tradeNo,
        "create_time" to createTime, "complete_time" to completeTime, "status" to status,
    )
}

class Plan(
    val id: Int, val title: String, val subtitle: String, val price: Double, val durationUnit: String, val durationValue: Int,
    val totalAmount: Long, val upgradeGroup: String = "", val allowBalancePay: Boolean = true, val resetPeriod: String = "never",
) : Js {
    fun seconds() = durationValue * when (durationUnit) { "day" -> 86_400L; "year" -> 365 * 86_400L; else -> 30 * 86_400L }
    override fun json() = obj(
        "id" to id, "title" to title, "subtitle" to subtitle, "price_amount" to price, "currency" to "CNY",
        "duration_unit" to durationUnit, "duration_value" to durationValue, "total_amount" to totalAmount,
        "upgrade_group" to upgradeGroup, "allow_balance_pay" to allowBalancePay, "quota_reset_period" to resetPeriod,
        "max_purchase_per_user" to 0,
    )
}

class Sub(val id: Int, val userId: Int, val planId: Int, val amountTotal: Long, val startTime: Long, val endTime: Long, val source: String, val upgradeGroup: String) {
    var amountUsed = 0L
    fun active(now: Long) = endTime > now
    fun json(now: Long) = obj(
        "id" to id, "user_id" to userId, "plan_id" to planId, "amount_total" to amountTotal, "amount_used" to amountUsed,
        "start_time" to startTime, "end_time" to endTime, "status" to if (active(now)) "active" else "expired",
        "source" to source, "upgrade_group" to upgradeGroup,
    )
}

data class Ann(val id: Int, val type: String, val content: String, val publishDate: String) : Js {
    override fun json() = obj("id" to id, "type" to type, "content" to content, "publish_date" to publishDate)
}

class Model(
    val name: String, val vendor: Int, val groups: List<String>, val endpoints: List<String>, val ratio: Double = 0.0,
    val completion: Double = 1.0, val cache: Double? = null, val perRequest: Double = 0.0, val expr: String = "",
    val desc: String = "", val tags: String = "",
) : Js {
    override fun json() = obj(
        "model_name" to name, "vendor_id" to vendor, "quota_type" to if (perRequest > 0) 1 else 0, "model_ratio" to ratio,
        "model_price" to perRequest, "completion_ratio" to completion, "cache_ratio" to cache, "enable_groups" to groups,
        "supported_endpoint_types" to endpoints, "billing_mode" to if (expr.isNotEmpty()) "tiered_expr" else "",
        "billing_expr" to expr, "description" to desc, "tags" to tags,
    )
}

/** 公开的免费令牌（"鸡蛋"）：指向管理员的一个令牌。 */
class Egg(val tokenId: Int, val name: String, val updatedAt: Long)

/** 桩服务器"寄出"的邮件：kind = verify（注册验证码）或 reset（重置密码）。 */
data class Mail(val to: String, val kind: String, val text: String)
