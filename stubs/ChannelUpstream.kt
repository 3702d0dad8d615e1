// A plain stand-in: it stands for the upstream provider behind each channel and that provider's
// balance query. The upstream is an endpoint this stub serves itself
// (/__leafapp/upstream/{id}/v1/chat/completions); a channel test makes a real HTTP round trip to it
// and records the measured time. The balance is not asked of any provider: it is computed from the
// stub's own records (the channel's credit minus the quota of the requests it served).
package net.ixlevia.stub

import java.net.HttpURLConnection
import java.net.URI

internal fun StubServer.channelUpstreamRoutes() {
    // 替身上游：不加锁（测速请求在持锁的处理里发出）；upstreamDown 的渠道答 503
    on("POST", "/__leafapp/upstream/{id}/v1/chat/completions", PUBLIC, locked = false) {
        val ch = channels.toList().firstOrNull { it.id == arg() }
        if (ch == null || ch.upstreamDown) raw(obj("error" to obj("message" to "upstream unavailable")), 503)
        else raw(obj("object" to "chat.completion", "choices" to listOf(obj("message" to obj("role" to "assistant", "content" to "pong")))))
    }
    on("GET", "/api/channel/test/{id}", ADMIN) {
        val ch = channels.firstOrNull { it.id == arg() } ?: deny("渠道不存在")
        val started = System.nanoTime()
        val code = runCatching {
            val c = URI("$baseUrl/__leafapp/upstream/${ch.id}/v1/chat/completions").toURL().openConnection() as HttpURLConnection
            c.requestMethod = "POST"; c.doOutput = true; c.connectTimeout = 5000; c.readTimeout = 5000
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write("""{"model":"${ch.models.substringBefore(',')}","messages":[{"role":"user","content":"ping"}]}""".toByteArray()) }
            c.responseCode.also { runCatching { c.inputStream.close() }; c.disconnect() }
        }.getOrDefault(-1)
        val seconds = (System.nanoTime() - started) / 1e9
        ch.testTime = now()
        if (code == 200) {
            ch.responseTime = (seconds * 1000).toInt()
            raw(obj("success" to true, "message" to "", "time" to seconds))
        } else raw(obj("success" to false, "message" to if (code < 0) "上游无法连接" else "上游返回 HTTP $code", "time" to seconds))
    }
    on("GET", "/api/channel/update_balance/{id}", ADMIN) {
        val ch = channels.firstOrNull { it.id == arg() } ?: deny("渠道不存在")
        ch.balance = (ch.credit - records.filter { it.channelId == ch.id }.sumOf { it.quota }) / quotaPerUnit
        raw(obj("success" to true, "message" to "", "balance" to ch.balance))
    }
}
