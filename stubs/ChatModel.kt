// A plain stand-in: it stands for the language model behind the app's chat. No model runs here;
// the reply is computed from the request (the last question echoed with its length and the turn
// count). The call itself is metered for real: it picks an online channel, charges the user's
// quota by the model's price and writes a request log.
package net.ixlevia.stub

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

internal fun standInReply(model: String, messages: List<Pair<String, String>>): String {
    val question = messages.lastOrNull { it.first == "user" }?.second.orEmpty().trim()
    val turn = messages.count { it.first == "user" }
    return "（$model 替身回答，第 $turn 轮）你说的是「$question」，共 ${question.length} 个字。"
}

internal fun StubServer.chatRoutes() {
    on("POST", "/api/chat/completions") {
        val started = System.nanoTime()
        val name = body.str("model")
        val group = body.str("group").ifBlank { me.group }
        val m = models.firstOrNull { it.name == name } ?: deny("模型 $name 不存在", 400)
        if (group !in m.groups) deny("分组 $group 下不能使用模型 $name", 403)
        val ch = channels.filter { it.status == 1 && it.serves(name, group) }.maxByOrNull { it.priority }
            ?: deny("分组 $group 下模型 $name 没有可用渠道", 503)
        val messages = ((body["messages"] as? JsonArray) ?: JsonArray(emptyList())).map { (it as JsonObject).let { o -> o.str("role").ifEmpty { "user" } to o.str("content") } }
        if (messages.none { it.second.isNotBlank() }) deny("消息不能为空", 400)
        val reply = standInReply(name, messages)
        val prompt = messages.sumOf { it.second.length }
        val completion = reply.length
        val quota = quotaFor(m, group, prompt, completion)
        charge(me, quota)
        ch.usedQuota += quota
        val ms = ((System.nanoTime() - started) / 1_000_000).toInt().coerceAtLeast(1)
        records += Record(nextId(), me.id, now(), name, group, "App 对话", ch.id, prompt, completion, quota, ms, ms, true)
        raw(obj(
            "id" to "chatcmpl-${rnd(12)}", "object" to "chat.completion", "created" to now(), "model" to name,
            "choices" to listOf(obj("index" to 0, "message" to obj("role" to "assistant", "content" to reply), "finish_reason" to "stop")),
            "usage" to obj("prompt_tokens" to prompt, "completion_tokens" to completion, "total_tokens" to prompt + completion),
        ))
    }
}
