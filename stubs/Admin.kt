// 管理：渠道列表与启停、删除；用户搜索与管理；兑换码；站点选项（公告）；全站今日统计。
package net.ixlevia.stub

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

internal fun StubServer.adminRoutes() {
    fun channel(id: Int) = channels.firstOrNull { it.id == id } ?: deny("渠道不存在")

    // status: 空 = 全部，1 = 在线，0 = 不可用（手动停用或自动禁用）
    on("GET", "/api/channel/", ADMIN) {
        val st = q["status"].orEmpty()
        page(channels.filter { when (st) { "" -> true; "1" -> it.status == 1; "0" -> it.status != 1; else -> "${it.status}" == st } })
    }
    on("PUT", "/api/channel/", ADMIN) {
        channel(body.num("id").toInt()).status = body.num("status").toInt()
        ok(message = "已更新")
    }
    on("DELETE", "/api/channel/{id}", ADMIN) { channels.remove(channel(arg())); ok(message = "已删除") }

    on("GET", "/api/user/search", ADMIN) {
        val k = q["keyword"].orEmpty().trim()
        page(users.filter {
            k.isEmpty() || "${it.id}" == k || it.username.contains(k, true) || it.displayName.contains(k, true) || it.email.contains(k, true)
        }.sortedBy { it.id })
    }
    on("POST", "/api/user/manage", ADMIN) {
        val t = user(body.num("id").toInt()) ?: deny("用户不存在")
        val action = body.str("action")
        val value = body.num("value").toLong()
        if (action == "demote" && t.role >= ROOT) deny("无法降级超级管理员")
        if (t.role >= me.role) deny("无权更新同权限等级或更高权限等级的用户信息")
        when (action) {
            "add_quota" -> {
                if (value < 0) deny("额度不能为负数")
                t.quota = when (body.str("mode")) { "subtract" -> (t.quota - value).coerceAtLeast(0); "override" -> value; else -> t.quota + value }
            }
            "disable" -> { t.status = 2; sessions.filter { it.userId == t.id }.forEach { it.revoked = true } }
            "enable" -> t.status = 1
            "delete" -> { users.remove(t); tokens.removeAll { it.userId == t.id }; sessions.removeAll { it.userId == t.id } }
            "promote" -> {
                if (me.role < ROOT) deny("普通管理员用户无法提升其他用户为管理员")
                if (t.role >= ADMIN) deny("该用户已经是管理员")
                t.role = ADMIN
            }
            "demote" -> { if (t.role < ADMIN) deny("该用户已经是普通用户"); t.role = USER }
            else -> deny("无效的操作")
        }
        ok(if (action == "delete") null else t)
    }

    on("GET", "/api/redemption/", ADMIN) { page(codes.sortedByDescending { it.id }) }
    on("POST", "/api/redemption/", ADMIN) {
        val name = body.str("name").trim()
        val count = if ("count" in body) body.num("count").toInt() else 1
        val quota = body.num("quota").toLong()
        if (name.isEmpty()) deny("兑换码名称不能为空")
        if (count !in 1..100) deny("兑换码个数必须在 1 到 100 之间")
        if (quota <= 0) deny("额度必须大于 0")
        List(count) { Code(nextId(), name, rnd(32, "0123456789abcdef"), quota, now()).also { it.expiredTime = body.num("expired_time").toLong(); codes += it }.key }
    }
    on("DELETE", "/api/redemption/{id}", ADMIN) {
        if (!codes.removeIf { it.id == arg() }) deny("兑换码不存在")
        ok(message = "已删除")
    }

    // 站点选项；Announcements 的值是公告列表的 JSON 文本
    on("PUT", "/api/option/", ROOT) {
        val key = body.str("key")
        val value = body.str("value")
        if (key == "Announcements") {
            val list = runCatching { js.parseToJsonElement(value) as JsonArray }.getOrElse { deny("公告格式错误") }
            announcements.clear()
            list.map { it as JsonObject }.forEach { announcements += Ann(it.num("id").toInt(), it.str("type"), it.str("content"), it.str("publish_date")) }
        } else options[key] = value
        ok(message = "已保存")
    }
    on("GET", "/api/log/stat", ADMIN) {
        val from = now() - now() % 86_400
        val rs = records.filter { it.createdAt >= from }
        obj("quota" to rs.sumOf { it.quota }, "requests" to rs.size)
    }
}
