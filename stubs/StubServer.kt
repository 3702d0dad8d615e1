// The stand-in of the app's server: a small working replacement of the service the app talks to,
// keeping all its state in memory (users, sessions, tokens, request logs, redemption codes,
// channels, check-ins, top-up orders, plans, announcements, the free egg). It serves exactly the
// calls the app makes (data/LeafRepo.kt, data/ApiClient.kt and the few paths in ui/), doing the
// real work on its own records. Tests start it in-process on port 0; main() starts it alone.
package net.ixlevia.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

const val PUBLIC = 0
const val USER = 1
const val ADMIN = 10
const val ROOT = 100

class StubServer(private val port: Int = 0, var turnstile: Boolean = false) {
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null
    lateinit var baseUrl: String
        private set

    // ---- state (read by tests; written only by the handlers, under this object's lock) ----
    val users = mutableListOf<User>()
    val sessions = mutableListOf<Session>()
    val tokens = mutableListOf<Token>()
    val records = mutableListOf<Record>()
    val codes = mutableListOf<Code>()
    val channels = mutableListOf<Channel>()
    val checkins = mutableListOf<Checkin>()
    val orders = mutableListOf<Order>()
    val plans = mutableListOf<Plan>()
    val subs = mutableListOf<Sub>()
    val announcements = mutableListOf<Ann>()
    val models = mutableListOf<Model>()
    val mails = mutableListOf<Mail>()
    val options = mutableMapOf<String, String>()
    var egg: Egg? = null
    var appVersion = "1.2.0"
    /** access token 有效秒数；测试可调短以触发刷新。 */
    var accessTtl = 2 * 3600L
    /** 时钟偏移（秒）：测试可把服务器时间往后拨（例如隔天签到）。 */
    var timeShift = 0L

    /** 站点的额度比例（status 的 quota_per_unit）；测试可改，看 app 是否按它换算。 */
    var quotaPerUnit = 500_000.0
    internal val price = 1.0 // 每 1 元额度的支付金额
    internal val groupRatio = linkedMapOf("default" to 1.0, "vip" to 1.5)
    internal val groupDesc = mapOf("default" to "默认分组", "vip" to "VIP 分组")
    internal val checkinMin = 250_000L
    internal val checkinMax = 1_000_000L
    internal val humanTokens = mutableSetOf<String>()
    internal val verifyCodes = mutableMapOf<String, String>()
    private val routes = mutableListOf<Route>()
    private var seq = 1000

    internal fun now() = System.currentTimeMillis() / 1000 + timeShift
    internal fun nextId() = ++seq

    fun user(name: String): User? = synchronized(this) { users.firstOrNull { it.username == name } }
    internal fun user(id: Int): User? = users.firstOrNull { it.id == id }
    /** 最近一次发往该邮箱的注册验证码。 */
    fun lastCode(email: String): String? = synchronized(this) { verifyCodes[email] }
    /** 像人机校验页那样签发一个一次性 token（turnstile 开启时测试用）。 */
    fun humanToken(): String = synchronized(this) { rnd(24).also { humanTokens += it } }
    /** 不经界面直接登录：返回 (access token, 过期时间, refresh cookie 行, 用户 JSON)。 */
    fun signIn(username: String): SignIn = synchronized(this) {
        val u = user(username) ?: error("no user $username")
        val s = newSession(u, "test", "test")
        SignIn(s.access, s.accessExp, refreshCookie(s), u.json().toString())
    }

    fun start(): StubServer {
        val host = InetAddress.getLoopbackAddress()
        val server = HttpServer.create(InetSocketAddress(host, port), 0)
        pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        server.executor = pool
        server.createContext("/") { handle(it) }
        server.start()
        http = server
        val h = host.hostAddress.let { if (':' in it) "[$it]" else it }
        baseUrl = "http://$h:${server.address.port}"
        return this
    }

    fun stop() {
        http?.stop(0); pool?.shutdownNow(); http = null
    }

    init {
        accountRoutes(); tokenRoutes(); walletRoutes(); marketRoutes(); adminRoutes()
        chatRoutes(); channelUpstreamRoutes(); payPageRoutes(); turnstilePageRoutes()
        seed()
    }

    // ---- routing ----
    internal class Route(val method: String, val regex: Regex, val level: Int, val locked: Boolean, val h: Call.() -> Any?)

    internal fun on(method: String, path: String, level: Int = USER, locked: Boolean = true, h: Call.() -> Any?) {
        routes += Route(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), level, locked, h)
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.path
            val hit = routes.firstNotNullOfOrNull { r ->
                if (r.method != ex.requestMethod) null else r.regex.matchEntire(path)?.let { r to it.groupValues.drop(1) }
            }
            if (hit == null) Reply(404, obj("success" to false, "message" to "接口不存在").toString())
            else {
                val c = Call(ex, hit.second, this)
                if (hit.first.locked) synchronized(this) { run(hit.first, c) } else run(hit.first, c)
            }
        } catch (e: Refuse) {
            Reply(e.code, obj("success" to false, "message" to e.message).toString())
        } catch (e: Exception) {
            Reply(500, obj("success" to false, "message" to (e.message ?: "服务器内部错误")).toString())
        }
        val bytes = reply.body.toByteArray()
        ex.responseHeaders.add("Content-Type", reply.type)
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun run(r: Route, c: Call): Reply {
        authorize(c, r.level)
        return when (val v = r.h(c)) { is Reply -> v; else -> ok(v) }
    }

    /** Bearer access token → 会话与用户；过期、撤销、封禁或缺失时 401，权限不够时拒绝。 */
    private fun authorize(c: Call, level: Int) {
        val bearer = c.header("Authorization")?.removePrefix("Bearer ")?.trim()
        val s = sessions.firstOrNull { !it.revoked && it.access == bearer && it.accessExp > now() }
        val u = s?.let { user(it.userId) }?.takeIf { it.status == 1 }
        if (u != null) { c.session = s; c.user = u; s.lastActive = now() }
        else if (level > PUBLIC) throw Refuse("未登录或登录已过期，请重新登录", 401)
        if (level > USER && u!!.role < level) deny("无权进行此操作，权限不足")
    }

    internal fun newSession(u: User, ua: String, ip: String): Session {
        val s = Session(rnd(16), u.id, ua, ip, now())
        s.refreshExp = now() + 30 * 86_400L
        issueAccess(s)
        sessions += s
        u.lastLoginAt = now()
        return s
    }

    internal fun issueAccess(s: Session) { s.access = rnd(32); s.accessExp = now() + accessTtl }

    internal fun refreshCookie(s: Session) = "$REFRESH_COOKIE=${s.refresh}; Max-Age=${s.refreshExp - now()}; Path=/; HttpOnly"

    /** turnstile 开启时要求一次性的人机校验 token（query turnstile）。 */
    internal fun Call.human() {
        if (turnstile && !humanTokens.remove(q["turnstile"].orEmpty())) deny("人机校验未通过，请重试")
    }

    companion object { const val REFRESH_COOKIE = "leaf_refresh" }
}

class SignIn(val accessToken: String, val accessExpiresAt: Long, val cookie: String, val userJson: String)

class Refuse(override val message: String, val code: Int = 200) : Exception(message)

fun deny(message: String, code: Int = 200): Nothing = throw Refuse(message, code)

data class Reply(val code: Int, val body: String, val type: String = "application/json; charset=utf-8", val headers: Map<String, String> = emptyMap())

fun ok(data: Any? = null, message: String = "") = raw(obj("success" to true, "message" to message, "data" to data))

/** 不套信封，原样返回这个对象。 */
fun raw(o: JsonObject, code: Int = 200) = Reply(code, o.toString())

fun html(body: String) = Reply(200, body, "text/html; charset=utf-8")

class Call(val ex: HttpExchange, val args: List<String>, val server: StubServer) {
    var user: User? = null
    var session: Session? = null
    val me: User get() = user!!
    val q: Map<String, String> = parse(ex.requestURI.rawQuery)
    val text: String = ex.requestBody.use { it.readBytes().decodeToString() }
    val body: JsonObject by lazy { runCatching { js.parseToJsonElement(text).jsonObject }.getOrElse { JsonObject(emptyMap()) } }
    val form: Map<String, String> by lazy { parse(text) }
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun cookie(name: String): String? = header("Cookie")?.split(";")?.map { it.trim().split("=", limit = 2) }
        ?.firstOrNull { it.size == 2 && it[0] == name }?.get(1)
    fun arg(i: Int = 0): Int = args[i].toIntOrNull() ?: deny("参数错误")
    val ip: String get() = ex.remoteAddress.address.hostAddress

    private fun parse(s: String?): Map<String, String> = s.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        val kv = it.split("=", limit = 2)
        URLDecoder.decode(kv[0], Charsets.UTF_8) to URLDecoder.decode(kv.getOrElse(1) { "" }, Charsets.UTF_8)
    }
}

/** 单独启动：`... -Dexec.args=8080`（加 `turnstile` 打开人机校验）。 */
fun main(args: Array<String>) {
    val s = StubServer(args.firstOrNull()?.toIntOrNull() ?: 8080, turnstile = "turnstile" in args).start()
    println("stub server: ${s.baseUrl}")
    println("accounts: alice / alice123 (user), bob / bob12345 (user), root / root1234 (root admin)")
}
