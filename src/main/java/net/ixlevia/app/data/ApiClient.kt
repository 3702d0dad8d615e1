/*
 * Wraps an OkHttp client around session state kept in SharedPreferences: base URL, bearer token
 * and expiry, a session id, a cached user JSON and serialized cookies. The suspend helpers move to
 * the IO dispatcher and funnel relative paths into one private request routine. That routine
 * attaches the token and, on a 401, refreshes once through the cookie-authenticated refresh
 * endpoint before retrying. The envelope helpers then read the success, message and data fields
 * and raise ApiException on failure, while the absolute-URL helpers skip both the envelope and the
 * stored token. Cookies live in memory and reach storage only through cacheCookies, so
 * restoreCookies must run before the first call to bring a saved session back.
 */
package net.ixlevia.app.data

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ApiClient(context: Context) {

    /**
     * Only the application context is kept, and the constructor argument itself is not stored, so
     * a short-lived context passed in is not retained.
     */
    val appContext: Context = context.applicationContext

    val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Unknown response keys are ignored. Absent nullable fields decode as null. A null or unknown
     * value for a non-null field that has a default falls back to that default instead of failing.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
    }

    /**
     * OkHttp reads the jar on its own threads while other calls write it, so the copy-on-write
     * list lets each iteration see a stable snapshot.
     */
    private val cookieStore = CopyOnWriteArrayList<Cookie>()
    private val cookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // A cookie replaces any stored one with the same name, domain and path. For example, a
            // second "sid" for the same host and "/" drops the first.
            cookies.forEach { saved ->
                cookieStore.removeAll { old ->
                    old.name == saved.name && old.domain == saved.domain && old.path == saved.path
                }
                // A server cookie that is already expired only removes the old entry, so this is
                // how the server deletes a cookie.
                if (saved.expiresAt > System.currentTimeMillis()) cookieStore.add(saved)
            }
        }

        // Expired cookies stay in the list but are filtered out here, so they are never sent.
        override fun loadForRequest(url: HttpUrl): List<Cookie> =
            cookieStore.filter { it.matches(url) && it.expiresAt > System.currentTimeMillis() }
    }

    /**
     * Connecting may take up to 20 s and each read up to 30 s. The jar is what lets doRefresh
     * authenticate without a bearer header.
     */
    val http: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    var baseUrl: String
        get() = prefs.getString(KEY_BASE, DEFAULT_BASE) ?: DEFAULT_BASE
        set(value) = prefs.edit().putString(KEY_BASE, value.trimEnd('/')).apply()

    /**
     * Setting null stores null, which SharedPreferences treats as removing the key, so the getter
     * then returns null. The write is asynchronous through apply.
     */
    var accessToken: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    /**
     * The value is treated as epoch seconds by accessTokenValid, and 0 means no expiry is known.
     */
    var accessExpiresAt: Long
        get() = prefs.getLong(KEY_EXPIRES, 0L)
        set(value) = prefs.edit().putLong(KEY_EXPIRES, value).apply()

    var sessionSid: String?
        get() = prefs.getString(KEY_SID, null)
        set(value) = prefs.edit().putString(KEY_SID, value).apply()

    fun cacheUser(jsonText: String) = prefs.edit().putString("user_json", jsonText).apply()

    fun cachedUser(): String? = prefs.getString("user_json", null)

    /**
     * Wipes the cached user, the token, its expiry, the session id and the cookies both in memory
     * and in storage, so neither hasSession nor refresh can revive the session.
     */
    fun clearSession() {
        prefs.edit().remove("user_json").apply()
        accessToken = null
        accessExpiresAt = 0L
        sessionSid = null
        cookieStore.clear()
        prefs.edit().remove("cookies").apply()
    }

    /**
     * Cookies alone count as a session because refresh can exchange them for a new token.
     */
    fun hasSession(): Boolean = !accessToken.isNullOrEmpty() || cookieStore.isNotEmpty()

    /** 把内存中的 cookie 持久化到 SharedPreferences */
    fun cacheCookies() {
        // Each cookie is written in its Set-Cookie text form, one per line, which Cookie.parse
        // reads back in restoreCookies.
        val serialized = cookieStore.joinToString("\n") { it.toString() }
        prefs.edit().putString("cookies", serialized).apply()
    }

    /** 从 SharedPreferences 恢复未过期的 cookie */
    fun restoreCookies() {
        val serialized = prefs.getString("cookies", null) ?: return
        serialized.split("\n").forEach { line ->
            val url = baseUrl.toHttpUrlOrNull() ?: return
            // Lines are parsed against the current base URL, so a line that does not parse for
            // that URL is skipped.
            val cookie = Cookie.parse(url, line) ?: return@forEach
            if (cookie.expiresAt > System.currentTimeMillis()) cookieStore.add(cookie)
        }
    }

    /**
     * Runs one blocking call and returns the body text for any status below 400. A 401 on an
     * authenticated call triggers at most one refresh and retry, because the retry passes
     * retryOnAuth as false.
     */
    private fun request(
        method: String,
        path: String,
        query: Map<String, String?> = emptyMap(),
        body: String? = null,
        authenticated: Boolean = true,
        retryOnAuth: Boolean = true,
    ): String {
        // 值为 null 的查询参数不发送
        val url: HttpUrl = (baseUrl + path).toHttpUrlOrNull()?.newBuilder()
            ?.also { builder -> query.forEach { (k, v) -> if (v != null) builder.addQueryParameter(k, v) } }
            ?.build()
            ?: throw ApiException(-1, "地址无效")

        val builder = Request.Builder().url(url)
        if (authenticated) {
            // With no stored token the request goes out without the header and relies on cookies.
            accessToken?.let { builder.header("Authorization", "Bearer $it") }
        }
        builder.header("Accept", "application/json")
        builder.header("X-Requested-With", "net.ixlevia.app")
        val payload = body?.toRequestBody("application/json; charset=utf-8".toMediaType())

        // A method string not listed here leaves the builder at its default GET. POST, PATCH and
        // PUT send "{}" when no body is given.
        when (method) {
            "GET" -> builder.get()
            "POST" -> builder.post(payload ?: "{}".toRequestBody("application/json".toMediaType()))
            "PATCH" -> builder.patch(payload ?: "{}".toRequestBody("application/json".toMediaType()))
            "DELETE" -> builder.delete(payload)
            "PUT" -> builder.put(payload ?: "{}".toRequestBody("application/json".toMediaType()))
        }

        // The body is read before the status checks so that error responses can be parsed for a
        // message, and use closes the response on every path.
        http.newCall(builder.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (response.code == 401 && authenticated && retryOnAuth && refresh()) {
                return request(method, path, query, body, authenticated, retryOnAuth = false)
            }
            // The message field is read only if the body is a JSON object holding a primitive
            // there. Otherwise the text falls back to "HTTP " plus the code, for example "HTTP
            // 503".
            if (response.code >= 400) {
                val message = runCatching {
                    json.parseToJsonElement(text).jsonObject["message"]?.jsonPrimitive?.content
                }.getOrNull()
                throw ApiException(response.code, message ?: "HTTP ${response.code}")
            }
            return text
        }
    }

    private val refreshLock = Any()
    private var lastRefreshAt: Long = 0L

    /** access token 是否仍有效（距过期 > 60 秒则视为有效） */
    fun accessTokenValid(): Boolean {
        // The 60 s margin works like this. With accessExpiresAt 1000 and now 939 s, 939 < 940, so
        // the token is valid; at 940 s it is not.
        val token = accessToken
        if (token.isNullOrEmpty()) return false
        if (accessExpiresAt <= 0) return true          // 未记录过期时间，按有效处理
        return (System.currentTimeMillis() / 1000) < (accessExpiresAt - 60)
    }

    /** 用 cookie 换取新的 access token；5 秒内刚刷新过且 token 仍有效时直接返回 true */
    fun refresh(): Boolean {
        // The lock makes concurrent 401 handlers queue here, so only the first one calls the
        // refresh endpoint.
        synchronized(refreshLock) {
            val now = System.currentTimeMillis()
            // A caller arriving within 5000 ms of a successful refresh, while the token is still
            // valid, reuses that result instead of refreshing again.
            if (now - lastRefreshAt < 5000 && accessTokenValid()) return true
            val ok = doRefresh()
            // Failures leave lastRefreshAt unchanged, so the next 401 tries again at once.
            if (ok) lastRefreshAt = now
            return ok
        }
    }

    /**
     * Sends no Authorization header, so the cookies from the jar are the only credential. Any
     * network, HTTP or parse failure yields false.
     */
    private fun doRefresh(): Boolean {
        val req = Request.Builder()
            .url("$baseUrl/api/user/auth/refresh")
            .post("{}".toRequestBody("application/json".toMediaType()))
            .header("Accept", "application/json")
            .build()
        return runCatching {
            http.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) return@use false
                val env = json.decodeFromString(
                    LoginBundleEnvelope.serializer(), text
                )
                val bundle = env.data ?: return@use false
                if (bundle.accessToken.isNotEmpty()) {
                    accessToken = bundle.accessToken
                    accessExpiresAt = bundle.accessExpiresAt
                    // Stores the cookies now, since the refresh response may have rotated them.
                    cacheCookies()
                    true
                } else false
            }
        }.getOrDefault(false)
    }

    /**
     * Query values here are non-null, so nothing is dropped by request's null filter.
     */
    suspend fun get(
        path: String,
        query: Map<String, String> = emptyMap(),
        authenticated: Boolean = true,
    ): String = withContext(Dispatchers.IO) { request("GET", path, query, null, authenticated) }

    /** 以 form 表单形式 POST 到一个绝对地址 */
    suspend fun postAbsolute(url: String, body: String): String = withContext(Dispatchers.IO) {
        // Every top-level key of the JSON body becomes a form field holding its optString value.
        // No stored token is attached, but jar cookies still apply.
        val parsed = url.toHttpUrlOrNull() ?: throw ApiException(-1, "地址无效")
        val form = okhttp3.FormBody.Builder()
        org.json.JSONObject(body).keys().forEach { key ->
            form.add(key, org.json.JSONObject(body).optString(key))
        }
        val req = okhttp3.Request.Builder()
            .url(parsed)
            .post(form.build())
            .header("Accept", "text/html,application/xhtml+xml")
            .build()
        http.newCall(req).execute().use { resp ->
            resp.body?.string().orEmpty().also {
                if (resp.code >= 400) throw ApiException(resp.code, "目标系统 HTTP ${resp.code}")
            }
        }
    }

    /** 以 Bearer token 访问绝对地址 */
    suspend fun getAbsoluteWithBearer(url: String, bearer: String): String = withContext(Dispatchers.IO) {
        // Uses the given bearer instead of the stored one and never triggers refresh.
        val parsed = url.toHttpUrlOrNull() ?: throw ApiException(-1, "地址无效")
        val req = okhttp3.Request.Builder()
            .url(parsed)
            .header("Authorization", "Bearer $bearer")
            .header("Accept", "application/json")
            .header("X-Requested-With", "net.ixlevia.app.native")
            .build()
        http.newCall(req).execute().use { resp ->
            resp.body?.string().orEmpty().also {
                if (resp.code >= 400) throw ApiException(resp.code, "目标系统 HTTP ${resp.code}")
            }
        }
    }

    /** 直接 GET 一个绝对地址，返回响应文本 */
    suspend fun getAbsolute(url: String): String = withContext(Dispatchers.IO) {
        val parsed = url.toHttpUrlOrNull() ?: throw ApiException(-1, "地址无效")
        val req = okhttp3.Request.Builder().url(parsed).build()
        http.newCall(req).execute().use {
            val text = it.body?.string().orEmpty()
            // The body is read first, then any status of 400 or above is turned into an
            // ApiException carrying the code.
            if (it.code >= 400) throw ApiException(it.code, "目标系统 HTTP ${it.code}")
            text
        }
    }

    suspend fun post(
        path: String,
        body: String = "{}",
        query: Map<String, String> = emptyMap(),
        authenticated: Boolean = true,
    ): String = withContext(Dispatchers.IO) { request("POST", path, query, body, authenticated) }

    suspend fun put(
        path: String,
        body: String = "{}",
        query: Map<String, String> = emptyMap(),
        authenticated: Boolean = true,
    ): String = withContext(Dispatchers.IO) { request("PUT", path, query, body, authenticated) }

    /**
     * No body is sent, because the null payload reaches builder.delete unchanged.
     */
    suspend fun delete(path: String, authenticated: Boolean = true): String =
        withContext(Dispatchers.IO) { request("DELETE", path, authenticated = authenticated) }

    /**
     * The call is unauthenticated and passes the turnstile token as a query parameter. A failing
     * HTTP status surfaces as request's ApiException before any parsing happens.
     */
    suspend fun login(username: String, password: String, turnstileToken: String): LoginBundle =
        withContext(Dispatchers.IO) {
            val body = json.encodeToString(
                LoginRequestBody.serializer(), LoginRequestBody(username, password)
            )
            val result = request(
                "POST", "/api/user/login",
                query = mapOf("turnstile" to turnstileToken),
                body = body,
                authenticated = false,
            )
            // 结构性解析，坏 JSON / 错误形状 → 可读登录错误，不抛 serialization 原生栈
            val root = runCatching { json.parseToJsonElement(result).jsonObject }
                .getOrElse { throw ApiException(-1, "返回内容无法解析") }
            // Only the literal content "true" counts as success. A missing or non-primitive
            // success field is treated as failure.
            val ok = runCatching { root["success"]?.jsonPrimitive?.content == "true" }.getOrDefault(false)
            if (!ok) {
                throw ApiException(-1, runCatching { root["message"]?.jsonPrimitive?.content }.getOrNull() ?: "登录失败")
            }
            val dataEl = root["data"] ?: throw ApiException(-1, "登录返回为空")
            val env = json.decodeFromJsonElement(LoginBundle.serializer(), dataEl)
            // 登录成功后保存 token
            if (env.accessToken.isNotBlank()) {
                accessToken = env.accessToken
                accessExpiresAt = env.accessExpiresAt
                cacheCookies()
            }
            env
        }

    suspend fun logout() {
        withContext(Dispatchers.IO) {
            // Errors from the server call are swallowed and retryOnAuth is false, so a rejected
            // token does not start a refresh. The local session is still cleared afterwards.
            runCatching { request("POST", "/api/user/auth/logout", body = "{}", retryOnAuth = false) }
        }
        clearSession()
    }

    /** 结构性拆 envelope（坏 JSON/错误形状 → ApiException）。
     *  success==false（即使 HTTP 200）→ ApiException(message)，不解码 data。 */
    fun <T> unwrap(text: String, serializer: KSerializer<T>): T {
        val root = runCatching { json.parseToJsonElement(text).jsonObject }
            .getOrElse { throw ApiException(-1, "返回内容无法解析") }
        // Only an explicit "false" fails here, so {"data":{...}} with no success field still
        // decodes.
        val isFailure = runCatching { root["success"]?.jsonPrimitive?.content == "false" }.getOrDefault(false)
        if (isFailure) {
            throw ApiException(-1, runCatching { root["message"]?.jsonPrimitive?.content }.getOrNull() ?: "请求被拒绝")
        }
        // The data is decoded with the caller's serializer, and a missing data field raises
        // ApiException instead.
        val dataEl = root["data"] ?: throw ApiException(-1, "缺少数据")
        return json.decodeFromJsonElement(serializer, dataEl)
    }

    /** 读取包络 data，并解析为 T */
    suspend fun <T> getData(
        path: String,
        serializer: KSerializer<T>,
        query: Map<String, String> = emptyMap(),
        authenticated: Boolean = true,
    ): T = unwrap(get(path, query, authenticated), serializer)

         /** 读取包络 data，并直接解析为命名类型 T（不检查 success）。
          *  调用方声明 `val r: FooResp = api.getValue("/api/x")` 即得返回类型推导。 */
         @Throws(ApiException::class)
         suspend inline fun <reified T> getValue(
                 path: String, query: Map<String, String> = emptyMap(), authenticated: Boolean = true
         ): T {
                 // The function is public and inline, so it can only use public members, which is
                 // why json and get are public. Unlike unwrap, a parse error here escapes as a
                 // serialization exception.
                 val text = get(path, query, authenticated)
                 val root = json.parseToJsonElement(text).jsonObject
                 val dataEl = root["data"] ?: throw ApiException(-1, "缺少数据")
                 return json.decodeFromJsonElement<T>(dataEl)
         }

         /** POST 读取包络 data 为命名类型 T。
          *  success==false → ApiException(message)；data 解 T。调用方声明即得推导。 */
         @Throws(ApiException::class)
         suspend inline fun <reified T> postValue(
                 path: String, body: String = "{}", authenticated: Boolean = true
         ): T {
                 val text = post(path, body, authenticated = authenticated)
                 val root = json.parseToJsonElement(text).jsonObject
                 // The same rule applies as in unwrap: only a literal "false" counts as failure.
                 val failed = runCatching { root["success"]?.jsonPrimitive?.content == "false" }.getOrDefault(false)
                 if (failed) {
                         throw ApiException(-1, runCatching { root["message"]?.jsonPrimitive?.content }.getOrNull() ?: "请求被拒绝")
                 }
                 val dataEl = root["data"] ?: throw ApiException(-1, "缺少数据")
                 return json.decodeFromJsonElement<T>(dataEl)
         }

         /** POST 写：只取 success==true，不解 data。 */
         suspend inline fun postOk(path: String, body: String = "{}"): Boolean {
                 // Returns true only for a literal success of "true". Missing or false yields
                 // false without throwing.
                 val text = post(path, body)
                 val root = json.parseToJsonElement(text).jsonObject
                 return runCatching { root["success"]?.jsonPrimitive?.content == "true" }.getOrDefault(false)
         }

         /** PUT 更新：调用方只关心 success，
          *  结构性拆壳——失败抛 ApiException(message)（空白 message 用默认提示），不当成功。 */
         @Throws(ApiException::class)
         suspend fun putOk(path: String, body: String = "{}", query: Map<String, String> = emptyMap()): Boolean {
                 val text = put(path, body, query)
                 val root = runCatching {
                         json.parseToJsonElement(text).jsonObject
                 }.getOrElse { throw ApiException(-1, "返回内容无法解析") }
                 val ok = runCatching { root["success"]?.jsonPrimitive?.content == "true" }.getOrDefault(false)
                 // A blank or missing message becomes the default text, so the caller always gets
                 // readable text.
                 if (!ok) throw ApiException(-1, runCatching { root["message"]?.jsonPrimitive?.content }.getOrNull()?.takeIf { it.isNotBlank() } ?: "更新被拒绝")
                 return true
         }

         /** POST 并直接返回响应文本，不解 data。 */
         suspend fun postIgnoringData(path: String, body: String = "{}"): String =
                 post(path, body)

    /**
     * The PREFS file holds every key here plus "user_json" and "cookies". DEFAULT_BASE is used
     * whenever no base URL is stored.
     */
    companion object {
        const val DEFAULT_BASE = "https://api.campus-portal.example"
        private const val PREFS = "leaf_session"
        private const val KEY_BASE = "base_url"
        private const val KEY_TOKEN = "access_token"
        private const val KEY_EXPIRES = "access_expires_at"
        private const val KEY_SID = "session_sid"
    }
}
