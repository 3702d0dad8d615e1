/*
 * Wraps each server endpoint in one suspend method on top of ApiClient, turning typed values into
 * request bodies and JSON replies into data classes. Replies take one of several paths:
 * ApiClient's getData, unwrap or putOk; the local ok check, which throws ApiException when success
 * is false; or a direct decode or parse that never looks at success. Request bodies are encoded
 * with a Json copy that also writes default values, while replies are read with the client's own
 * Json. The class keeps no state of its own beyond the client it was given.
 */
package net.ixlevia.app.data

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

/** 业务接口：每个方法一个服务器调用，信封 {success, message, data}。 */
class LeafRepo(private val api: ApiClient) {
    /**
     * A getter rather than a stored value, so each access reads api.json from the client at that
     * moment.
     */
    private val json get() = api.json
    /** 请求体连同默认值一起写出（如消息的 role、兑换码的 count）。 */
    private val body = Json(api.json) { encodeDefaults = true }

    /** success==false → ApiException(message)；返回根对象。 */
    private fun ok(text: String): JsonObject {
        // Any parse failure, including a root that is valid JSON but not an object, becomes
        // ApiException(-1) with a fixed text, so callers only ever see one exception type from
        // here.
        val root = runCatching { json.parseToJsonElement(text).jsonObject }
            .getOrElse { throw ApiException(-1, "返回内容无法解析") }
        // Compares the text content, so both a boolean false and the string "false" reject; a
        // missing success key or any other value passes and the root is returned for the caller to
        // read.
        if (root["success"]?.jsonPrimitive?.content == "false") {
            // A missing or blank server message falls back to a generic text; the code is -1
            // because this is an envelope error, not an HTTP status.
            throw ApiException(-1, root["message"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() } ?: "请求被拒绝")
        }
        return root
    }

    /**
     * Used after ok for endpoints whose payload sits under data; only a missing key throws, while
     * an explicit JSON null is returned as JsonNull and fails later when the caller reads it as a
     * primitive or object.
     */
    private fun dataOf(root: JsonObject) = root["data"] ?: throw ApiException(-1, "缺少数据")

    // ---- 站点 ----
    suspend fun latestVersion(): String? =
        api.getData("/api/app/version", String.serializer(), authenticated = false)

    // ---- 令牌 ----
    suspend fun tokens(page: Int, size: Int): Page<TokenDto> =
        api.getData("/api/token/", Page.serializer(TokenDto.serializer()), mapOf("p" to "$page", "page_size" to "$size"))

    /**
     * Creation runs through ok so a rejected payload surfaces as ApiException; whatever data comes
     * back is discarded.
     */
    suspend fun createToken(p: TokenPayload) { ok(api.post("/api/token/", body.encodeToString(TokenPayload.serializer(), p))) }

    suspend fun updateToken(p: TokenPayload) { api.putOk("/api/token/", body.encodeToString(TokenPayload.serializer(), p)) }

    /**
     * Sends a body carrying only id and status, with status_only=true in the query, to the same
     * path and verb that full updates use.
     */
    suspend fun setTokenStatus(id: Int, status: Int) {
        api.putOk("/api/token/", body.encodeToString(TokenStatusPatch.serializer(), TokenStatusPatch(id, status)), mapOf("status_only" to "true"))
    }

    /**
     * The numeric id goes straight into the path; the reply is checked with ok and nothing is
     * returned.
     */
    suspend fun deleteToken(id: Int) { ok(api.delete("/api/token/$id")) }

    /**
     * The key is requested by POST on the token's own path, the reply is passed through api.unwrap
     * as TokenKeyPayload, and only its key field is returned.
     */
    suspend fun tokenKey(id: Int): String =
        api.unwrap(api.post("/api/token/$id/key"), TokenKeyPayload.serializer()).key

    /** 令牌编辑器的分组（名字 → 说明）。 */
    suspend fun groups(): Map<String, UserGroupInfo> =
        api.getData("/api/user/self/groups", MapSerializer(String.serializer(), UserGroupInfo.serializer()))

    suspend fun models(): List<String> = api.getData("/api/user/models", ListSerializer(String.serializer()))

    // ---- 控制台 ----
    suspend fun logs(page: Int, size: Int): Page<LogDto> =
        api.getData("/api/log/self", Page.serializer(LogDto.serializer()), mapOf("p" to "$page", "page_size" to "$size"))

    /** 最近 days 天（含今天）的用量点。 */
    suspend fun usage(days: Int): List<UsagePoint> {
        // Epoch seconds; both query bounds are sent in seconds.
        val now = System.currentTimeMillis() / 1000
        // Floors now to the start of its UTC day, then steps back days-1 whole days. For days=1
        // the window starts at today's UTC midnight; for days=7 it starts six midnights earlier,
        // so seven calendar days including today are covered. The end bound is the current moment,
        // not the end of the day.
        val start = now - now % 86_400 - (days - 1) * 86_400L
        return api.getData(
            "/api/data/self", ListSerializer(UsagePoint.serializer()),
            mapOf("start_timestamp" to "$start", "end_timestamp" to "$now"),
        )
    }

    // ---- 鸡蛋 ----
    suspend fun freeEgg(): FreeEgg? =
        json.decodeFromString(FreeEggEnvelope.serializer(), api.get("/api/free_egg")).data

    /**
     * Returns the egg decoded from the server reply via unwrap, not the argument that was sent.
     */
    suspend fun publishFreeEgg(egg: FreeEgg): FreeEgg =
        api.unwrap(api.post("/api/free_egg", body.encodeToString(FreeEgg.serializer(), egg)), FreeEgg.serializer())

    suspend fun clearFreeEgg() { ok(api.delete("/api/free_egg")) }

    /** 用鸡蛋自己的 key 读实时余额（OpenAI 兼容的 billing 接口，单位元）。 */
    suspend fun eggBilling(key: String): EggBilling {
        // Both billing calls go to the site's own /v1 paths through getAbsoluteWithBearer with the
        // egg key rather than the session; they run one after the other, and a failure or a
        // non-object reply in either one propagates to the caller.
        val sub = json.parseToJsonElement(api.getAbsoluteWithBearer("${api.baseUrl}/v1/dashboard/billing/subscription", key)).jsonObject
        val usage = json.parseToJsonElement(api.getAbsoluteWithBearer("${api.baseUrl}/v1/dashboard/billing/usage", key)).jsonObject
        // A missing hard_limit_usd reads as 0, which makes remainYuan 0 and unlimited false.
        val total = sub["hard_limit_usd"]?.jsonPrimitive?.double ?: 0.0
        // total_usage is divided by 100 before use, so a reported 250 becomes 2.5 in the same unit
        // as the total.
        val used = (usage["total_usage"]?.jsonPrimitive?.double ?: 0.0) / 100
        // remainYuan is clamped at zero, so a total of 10 with 12 used gives 0, not -2. A total of
        // 100,000,000 or more is reported as unlimited, and a missing access_until becomes 0.
        return EggBilling(
            totalYuan = total,
            usedYuan = used,
            remainYuan = (total - used).coerceAtLeast(0.0),
            unlimited = total >= 100_000_000,
            accessUntil = sub["access_until"]?.jsonPrimitive?.long ?: 0,
        )
    }

    // ---- 签到 ----
    suspend fun checkin(): CheckinPayload = api.getData("/api/user/checkin", CheckinPayload.serializer())

    /**
     * The turnstile token travels in the query with no body; the result is the quotaAwarded field
     * of the unwrapped CheckinAward.
     */
    suspend fun doCheckin(token: String): Double =
        api.unwrap(api.post("/api/user/checkin", query = mapOf("turnstile" to token)), CheckinAward.serializer()).quotaAwarded

    // ---- 注册 / 找回密码 ----
    suspend fun register(req: RegisterRequest, token: String) {
        // Sent without the session; the body is encoded with defaults, the turnstile token goes in
        // the query, and ok turns a false success into ApiException.
        ok(api.post("/api/user/register", body.encodeToString(RegisterRequest.serializer(), req), mapOf("turnstile" to token), authenticated = false))
    }

    suspend fun sendRegisterCode(email: String, token: String) {
        // The code mail is triggered by a GET with email and turnstile token in the query, sent
        // without the session; ok rejects a false success.
        ok(api.get("/api/verification", mapOf("email" to email, "turnstile" to token), authenticated = false))
    }

    suspend fun sendResetEmail(email: String, token: String) {
        // Same shape as sendRegisterCode; only the path differs.
        ok(api.get("/api/reset_password", mapOf("email" to email, "turnstile" to token), authenticated = false))
    }

    // ---- 充值 / 兑换 / 订阅 ----
    suspend fun topUpInfo(): TopUpOptions = api.getData("/api/user/topup/info", TopUpOptions.serializer())

    /**
     * No page parameters are sent; only the items of whatever page comes back are kept, and its
     * total is dropped.
     */
    suspend fun topUpRecords(): List<TopUpRecord> =
        api.getData("/api/user/topup/self", Page.serializer(TopUpRecord.serializer())).items

    /**
     * The body is written by hand; yuan is a Long, so it always lands as a bare JSON number. data
     * is returned as its text content whether the server sends a string or a number.
     */
    suspend fun payableAmount(yuan: Long): String =
        dataOf(ok(api.post("/api/user/amount", """{"amount":$yuan}"""))).jsonPrimitive.content

    suspend fun requestPay(yuan: Long, method: String): PayRedirect {
        // data must be an object here; url and params are then read from it loosely.
        val data = dataOf(ok(api.post("/api/user/pay", body.encodeToString(PayRequest.serializer(), PayRequest(yuan, method))))).jsonObject
        // A missing url gives an empty string and missing params an empty map; each param value is
        // flattened to its primitive text, so a number 10 becomes "10".
        return PayRedirect(
            url = data["url"]?.jsonPrimitive?.content.orEmpty(),
            params = data["params"]?.jsonObject?.mapValues { it.value.jsonPrimitive.content }.orEmpty(),
        )
    }

    suspend fun redeem(code: String) {
        // buildJsonObject escapes the code, so quotes or backslashes typed by the user still
        // produce valid JSON.
        ok(api.post("/api/user/topup", buildJsonObject { put("key", code) }.toString()))
    }

    /**
     * Each list entry is an envelope around a plan; only the inner plans are kept, in server
     * order.
     */
    suspend fun plans(): List<SubscriptionPlan> =
        api.getData("/api/subscription/plans", ListSerializer(SubscriptionPlanEnvelope.serializer())).map { it.plan }

    suspend fun subscriptionSelf(): SubscriptionSelf = api.getData("/api/subscription/self", SubscriptionSelf.serializer())

    suspend fun setBillingPreference(pref: String) {
        // Built with buildJsonObject so the preference string is escaped; putOk handles the reply.
        api.putOk("/api/subscription/self/preference", buildJsonObject { put("billing_preference", pref) }.toString())
    }

    // ---- 账号 ----
    suspend fun sessions(): List<LoginSessionDto> =
        api.getData("/api/user/sessions", ListSerializer(LoginSessionDto.serializer()))

    suspend fun revokeSession(sid: String) { ok(api.delete("/api/user/sessions/$sid")) }

    /** 退出其他设备，返回退出的会话数。 */
    suspend fun revokeOtherSessions(): Int = dataOf(ok(api.delete("/api/user/sessions"))).jsonPrimitive.content.toInt()

    suspend fun transferAffQuota(amount: Long) {
        // The quota is written into a hand-made body as a bare Long number.
        ok(api.post("/api/user/aff_transfer", """{"quota":$amount}"""))
    }

    // ---- 对话 ----
    suspend fun chat(req: ChatRequest): ChatResponse =
        json.decodeFromString(ChatResponse.serializer(), api.post("/api/chat/completions", body.encodeToString(ChatRequest.serializer(), req)))

    // ---- 模型广场 ----
    suspend fun pricing(): PricingResponse =
        json.decodeFromString(PricingResponse.serializer(), api.get("/api/pricing", authenticated = false))

    /**
     * Decoded as an envelope without ok, so the caller gets its data field, possibly null, and a
     * false success does not throw here.
     */
    suspend fun perfSummary(): PerfSummaryPayload? =
        json.decodeFromString(PerfEnvelope.serializer(), api.get("/api/perf/summary", authenticated = false)).data

    /**
     * Public ranking over the given number of days, read without the session.
     */
    suspend fun ranking(days: Int): RankingPayload =
        api.getData("/api/perf/ranking", RankingPayload.serializer(), mapOf("days" to "$days"), authenticated = false)

    /**
     * Model name and hour count travel as query parameters; the envelope's data is returned and
     * may be null.
     */
    suspend fun perfDetail(model: String, hours: Int): PerfDetail? =
        json.decodeFromString(PerfDetailEnvelope.serializer(), api.get("/api/perf/model", mapOf("model" to model, "hours" to "$hours"), authenticated = false)).data

    // ---- 管理 ----
    suspend fun publishAnnouncement(content: String, type: String, currentAnnouncements: List<Announcement>) {
        // A fresh formatter is built on each call; the time is formatted in UTC to whole seconds
        // with a literal Z suffix.
        val now = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date())
        // The new id is one past the largest existing id, or 1 for an empty list, so ids 1 and 4
        // give 5. The whole list is sent back, old entries unchanged and the new one appended at
        // the end.
        val list = currentAnnouncements + Announcement((currentAnnouncements.maxOfOrNull { it.id } ?: 0) + 1, type, content, now)
        val option = buildJsonObject {
            put("key", "Announcements")
            // The list is serialized to a JSON string and stored as the string value of the
            // option, so the option carries JSON nested inside a string.
            put("value", body.encodeToString(ListSerializer(Announcement.serializer()), list))
        }
        api.putOk("/api/option/", option.toString())
    }

    /**
     * loadAdmin passes an empty status for its unfiltered first page.
     */
    suspend fun channels(status: String, page: Int, size: Int): Page<ChannelDto> =
        api.getData("/api/channel/", Page.serializer(ChannelDto.serializer()), mapOf("status" to status, "p" to "$page", "page_size" to "$size"))

    suspend fun updateChannelStatus(id: Int, status: Int) {
        api.putOk("/api/channel/", buildJsonObject { put("id", id); put("status", status) }.toString())
    }

    /** 测速：(是否通, 秒数, 错误)。 */
    suspend fun testChannel(id: Int): Triple<Boolean, Double, String> {
        // Parsed without ok: a failed test comes back as (false, time, message) rather than an
        // exception, and a missing time reads 0.0.
        val root = json.parseToJsonElement(api.get("/api/channel/test/$id")).jsonObject
        return Triple(
            root["success"]?.jsonPrimitive?.content == "true",
            root["time"]?.jsonPrimitive?.double ?: 0.0,
            root["message"]?.jsonPrimitive?.content.orEmpty(),
        )
    }

    /** 刷新余额：(是否成功, 消息)。 */
    suspend fun updateChannelBalance(id: Int): Pair<Boolean, String> {
        // Like testChannel, a false success is returned in the pair rather than thrown, so callers
        // must check the first value.
        val root = json.parseToJsonElement(api.get("/api/channel/update_balance/$id")).jsonObject
        return (root["success"]?.jsonPrimitive?.content == "true") to root["message"]?.jsonPrimitive?.content.orEmpty()
    }

    suspend fun deleteChannel(id: Int) { ok(api.delete("/api/channel/$id")) }

    /**
     * loadAdmin calls this with an empty keyword to read its first ten users.
     */
    suspend fun users(keyword: String, page: Int, size: Int): Page<UserDto> =
        api.getData("/api/user/search", Page.serializer(UserDto.serializer()), mapOf("keyword" to keyword, "p" to "$page", "page_size" to "$size"))

    suspend fun manageUser(id: Int, action: String, value: Int, mode: String) {
        ok(api.post("/api/user/manage", body.encodeToString(ManageUserRequest.serializer(), ManageUserRequest(id, action, value, mode))))
    }

    suspend fun redemptions(page: Int, size: Int): Page<RedemptionDto> =
        api.getData("/api/redemption/", Page.serializer(RedemptionDto.serializer()), mapOf("p" to "$page", "page_size" to "$size"))

    suspend fun createRedemptions(name: String, quota: Int, count: Int) {
        // quota arrives already converted to an Int by the caller; encodeDefaults makes sure every
        // NewRedemption field, count included, is written.
        ok(api.post("/api/redemption/", body.encodeToString(NewRedemption.serializer(), NewRedemption(name, quota, count))))
    }

    /** 全站统计（今日消耗额度与请求数）。 */
    suspend fun siteStat(): Pair<Double, Int> {
        // data must be an object; a missing data key throws through dataOf.
        val data = dataOf(ok(api.get("/api/log/stat"))).jsonObject
        // requests is taken from text content, so either a number or a numeric string works and
        // anything else reads 0; a missing quota reads 0.0.
        return (data["quota"]?.jsonPrimitive?.double ?: 0.0) to (data["requests"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0)
    }
}
