/*
 * Keeps the signed-in user and the site status as observable flows on top of ApiClient, and works
 * out login state from them. At startup, restore first fills the user from the cache and returns
 * early while the access token is valid. Otherwise it restores cookies, refreshes and then calls
 * fetchSelf. signIn, applyBundle, logout and signOut also change the user, and fetchSelf and
 * signIn write it back to the cache that restore reads.
 */
package net.ixlevia.app.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonObject

class SessionStore(private val api: ApiClient) {
    private val _user = MutableStateFlow<UserDto?>(null)
    val user: StateFlow<UserDto?> = _user.asStateFlow()
    private val _status = MutableStateFlow<SiteStatus?>(null)
    val status: StateFlow<SiteStatus?> = _status.asStateFlow()

    /** 启动恢复已开始（restore 一进入即置为 true）。 */
    private val _booted = MutableStateFlow(false)
    val booted: StateFlow<Boolean> = _booted.asStateFlow()

    val isLoggedIn: Boolean get() = _user.value != null
    /**
     * A null user counts as role 0, so it is neither admin nor root; since 100 exceeds 10, every
     * root user is also admin.
     */
    val isAdmin: Boolean get() = (_user.value?.role ?: 0) >= 10
    val isRoot: Boolean get() = (_user.value?.role ?: 0) >= 100

    /** 额度比例：status 的 quotaPerUnit 大于 0 时优先，缺省 500000。 */
    val quotaPerUnit: Double get() {
        // A missing status, a zero or a negative value all fall back to 500000.0.
        val v = _status.value?.quotaPerUnit ?: 0.0
        return if (v > 0) v else 500000.0
    }
    /**
     * Any other display type, including a missing status, shows ¥.
     */
    fun getCurrencySymbol(): String = if (_status.value?.quotaDisplayType == "USD") "$" else "¥"

    fun money(quota: Double): String =
        Fmt.money(quota, quotaPerUnit, getCurrencySymbol())

    suspend fun loadStatus() {
        // All failures are swallowed and the old status is kept; the status changes only when the
        // response carries "data".
        runCatching {
            val raw = api.get("/api/status", authenticated = false)
            val obj = api.json.parseToJsonElement(raw) as JsonObject
            obj["data"]?.let {
                _status.value = api.json.decodeFromJsonElement(SiteStatus.serializer(), it)
            }
        }
    }

    /**
     * 启动恢复。先标「已 booted」，再依次用缓存用户、有效的 access token
     * 或刷新会话来恢复登录态。
     */
    suspend fun restore(): Boolean {
        _booted.value = true
        // 尚无用户时先用缓存的用户填充
        api.cachedUser()?.let {
            // A cached user never replaces one that is already set.
            if (_user.value == null) runCatching {
                _user.value = api.json.decodeFromString(UserDto.serializer(), it)
            }
        }
        // access token 仍在有效期：会话未过期，直接进入，不碰网络
        if (api.accessTokenValid()) return _user.value != null
        api.restoreCookies()
        val ok = runCatching { api.refresh() }.getOrDefault(false)
        if (!ok) {
            // The session is cleared only when no user, cached user or session exists to fall back
            // on.
            if (_user.value == null && api.cachedUser() == null && !api.hasSession()) api.clearSession()
            return _user.value != null
        }
        runCatching { fetchSelf() }
        return _user.value != null
    }

    suspend fun fetchSelf(): UserDto? {
        val raw = api.get("/api/user/self")
        val obj = api.json.parseToJsonElement(raw) as JsonObject
        // Any success element whose text contains "false" yields null and leaves the user
        // unchanged.
        if (obj["success"]?.toString()?.contains("false") == true) return null
        val data = obj["data"] ?: return null
        val u = api.json.decodeFromJsonElement(UserDto.serializer(), data)
        _user.value = u
        runCatching { api.cacheUser(api.json.encodeToString(UserDto.serializer(), u)) }
        return u
    }

    /** 登录。登录结果不含用户时再拉取一次当前用户。 */
    suspend fun signIn(username: String, password: String, turnstileToken: String): UserDto {
        val bundle = api.login(username, password, turnstileToken)
        _user.value = bundle.user
        if (bundle.user == null) fetchSelf()
        // This throws IllegalStateException when neither the login bundle nor fetchSelf produced a
        // user.
        val u = _user.value ?: error("登录成功但读不到用户信息")
        runCatching { api.cacheUser(api.json.encodeToString(UserDto.serializer(), u)) }
        return u
    }

    /** 用已存在的会话令牌设置登录态 */
    fun applyBundle(accessToken: String, expiresAt: Long, user: UserDto?) {
        api.accessToken = accessToken
        api.accessExpiresAt = expiresAt
        // 令牌设置时同步缓存 cookie
        api.cacheCookies()
        // A null user keeps the current one.
        if (user != null) _user.value = user
    }

    fun logout() {
        _user.value = null
        api.clearSession()
    }

    /**
     * A failed server logout is ignored; unlike logout, this does not call clearSession itself.
     */
    suspend fun signOut() {
        runCatching { api.logout() }
        _user.value = null
    }
}
