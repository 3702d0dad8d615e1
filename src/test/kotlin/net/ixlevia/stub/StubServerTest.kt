/*
 * Talks to a StubServer directly over java.net.http, with no app involved. call() sends every
 * request with the current bearer token and cookie, keeps the name=value part of any Set-Cookie
 * reply so later calls carry the refresh cookie, and parses the body as a JSON object; data() also
 * requires success to be true and returns the data field. One server is started in the companion
 * object and shared by both tests.
 */
package net.ixlevia.stub

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** 桩服务器自身的 HTTP（不经 app）：登录与刷新、令牌、兑换、签到、计量对话、权限。 */
class StubServerTest {
    private val http = HttpClient.newHttpClient()
    private var bearer = ""
    private var cookie = ""

    private fun call(method: String, path: String, body: String? = null): Pair<Int, JsonObject> {
        // Both headers are sent on every call, so before sign-in they carry an empty bearer token
        // and an empty cookie.
        val b = HttpRequest.newBuilder(URI("${stub.baseUrl}$path")).header("Authorization", "Bearer $bearer").header("Cookie", cookie)
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
        val r = http.send(b.build(), HttpResponse.BodyHandlers.ofString())
        // Replaces the stored cookie with each new Set-Cookie value, dropping the attributes after
        // the first semicolon.
        r.headers().firstValue("Set-Cookie").ifPresent { cookie = it.substringBefore(';') }
        return r.statusCode() to js.parseToJsonElement(r.body()).jsonObject
    }

    private fun data(method: String, path: String, body: String? = null) = call(method, path, body).second.also {
        // The whole reply is the assert message, so a failure shows what the server said.
        assertEquals(it.toString(), "true", it.str("success"))
    }["data"]

    private fun signIn(name: String, pw: String) {
        bearer = (data("POST", "/api/user/login?turnstile=", """{"username":"$name","password":"$pw"}""") as JsonObject).str("access_token")
    }

    @Test fun signInRefreshAndRefusals() {
        assertEquals("用户名或密码不对", call("POST", "/api/user/login", """{"username":"alice","password":"x"}""").second.str("message"))
        signIn("alice", "alice123")
        // An ordinary user is refused the channel list.
        assertEquals("无权进行此操作，权限不足", call("GET", "/api/channel/").second.str("message"))
        bearer = ""
        // With the bearer cleared the request is unauthorised; the refresh below succeeds using
        // the cookie that call() kept.
        assertEquals(401, call("GET", "/api/user/self").first)
        bearer = (data("POST", "/api/user/auth/refresh") as JsonObject).str("access_token") // 只凭 cookie
        assertEquals("alice", (data("GET", "/api/user/self") as JsonObject).str("username"))
    }

    @Test fun tokensCodesCheckinAndChat() {
        signIn("bob", "bob12345")
        data("POST", "/api/token/", """{"name":"k1","unlimited_quota":true,"expired_time":-1}""")
        // single fails unless bob owns exactly one token, so bob must start with none.
        val t = stub.tokens.single { it.userId == stub.user("bob")!!.id }
        assertTrue(data("GET", "/api/token/").toString().contains("\"k1\""))
        assertEquals(t.fullKey, (data("POST", "/api/token/${t.id}/key") as JsonObject).str("key"))
        val before = stub.user("bob")!!.quota
        val code = stub.codes.first { it.status == 1 }
        data("POST", "/api/user/topup", """{"key":"${code.key}"}""")
        assertEquals("该兑换码已被使用", call("POST", "/api/user/topup", """{"key":"${code.key}"}""").second.str("message"))
        data("POST", "/api/user/checkin?turnstile=")
        assertEquals("今天已经签到过了", call("POST", "/api/user/checkin?turnstile=").second.str("message"))
        // The award is random on the server, so it is read back from the newest check-in record.
        val award = stub.checkins.last().quota
        assertEquals(before + code.quota + award, stub.user("bob")!!.quota)
        val reply = call("POST", "/api/chat/completions", """{"model":"gpt-4o","group":"default","messages":[{"content":"你好"}]}""").second
        assertTrue(reply.toString().contains("你好"))
        // The chat must charge something, leaving the balance below the total after top-up and
        // check-in.
        assertTrue(stub.user("bob")!!.quota < before + code.quota + award)
        assertEquals("gpt-4o", stub.records.last().model)
    }

    companion object {
        val stub = StubServer().start()
        @AfterClass @JvmStatic fun stop() = stub.stop()
    }
}
