// 初始数据：两个普通用户与一个超级管理员、令牌、两周的请求记录、模型与渠道、套餐、兑换码、公告。
package net.ixlevia.stub

import java.time.Instant
import java.time.ZoneOffset

internal fun StubServer.seed() {
    val t = now()
    val unit = quotaPerUnit.toLong()
    val root = User(1, "root", "root1234", ROOT, "root@example.com", 1000 * unit, t - 90 * 86_400).apply { displayName = "站长" }
    val alice = User(2, "alice", "alice123", USER, "alice@example.com", 50 * unit, t - 40 * 86_400).apply { affCount = 2; affQuota = 5 * unit }
    val bob = User(3, "bob", "bob12345", USER, "bob@example.com", 2 * unit, t - 10 * 86_400)
    users += listOf(root, alice, bob)

    models += listOf(
        Model("gpt-4o-mini", 1, listOf("default", "vip"), listOf("openai"), ratio = 0.075, completion = 4.0, cache = 0.5, desc = "小而快的通用对话模型", tags = "对话,便宜"),
        Model("gpt-4o", 1, listOf("default", "vip"), listOf("openai", "openai-response"), ratio = 1.25, completion = 4.0, cache = 0.5, desc = "多模态旗舰对话模型", tags = "对话,多模态"),
        Model("claude-3-5-sonnet", 2, listOf("vip"), listOf("anthropic", "openai"), ratio = 1.5, completion = 5.0, cache = 0.1, desc = "擅长写作与代码", tags = "对话,代码"),
        Model("gemini-1.5-pro", 3, listOf("default"), listOf("gemini", "openai"), ratio = 0.625, completion = 4.0, desc = "长上下文对话模型", tags = "对话,长上下文"),
        Model("deepseek-chat", 4, listOf("default", "vip"), listOf("openai"), expr = "p * 0.27 + c * 1.1", desc = "按表达式阶梯计费", tags = "对话,便宜"),
        Model("text-embedding-3-small", 1, listOf("default"), listOf("embeddings"), ratio = 0.01, desc = "文本向量"),
        Model("dall-e-3", 1, listOf("default", "vip"), listOf("image-generation"), perRequest = 0.04, desc = "按次计费的图像生成"),
        Model("whisper-1", 1, listOf("default"), listOf("audio"), perRequest = 0.006, desc = "语音转写"),
    )
    channels += listOf(
        Channel(1, "主线路 A", 1, 1, "default,vip", "gpt-4o-mini,gpt-4o,claude-3-5-sonnet,dall-e-3", 300 * unit).apply { priority = 10 },
        Channel(2, "备用线路 B", 14, 2, "vip", "claude-3-5-sonnet,gpt-4o", 100 * unit),
        Channel(3, "海外线路 C", 24, 3, "default", "gemini-1.5-pro", 80 * unit).apply { upstreamDown = true },
        Channel(4, "国内线路 D", 43, 1, "default,vip", "deepseek-chat,gemini-1.5-pro,text-embedding-3-small,whisper-1", 200 * unit),
    )

    fun token(u: User, name: String, remain: Long?, limits: String = "") = Token(nextId(), u.id, name, t - 20 * 86_400).also {
        it.unlimited = remain == null; it.remainQuota = remain ?: 0; it.modelLimits = limits; it.modelLimitsEnabled = limits.isNotEmpty()
        tokens += it
    }
    token(alice, "默认令牌", null); token(alice, "脚本令牌", 10 * unit, "gpt-4o-mini,deepseek-chat")
    token(root, "站点公共令牌", 100 * unit)

    // 两周的请求记录（最近 24 小时里多一些），各项用量由它们累计
    val r = java.util.Random(7) // 不用 kotlin.random：它在 Robolectric 沙箱里会去读 android.os.Build
    val chat = listOf("gpt-4o-mini", "gpt-4o", "gemini-1.5-pro", "deepseek-chat")
    repeat(90) { i ->
        val u = if (i % 4 == 3) root else alice
        val at = t - when { i < 6 -> 60 + r.nextInt(3000); i < 40 -> 3000 + r.nextInt(83_400); else -> 86_400 + r.nextInt(13 * 86_400) }
        val name = if (u === root && i % 8 == 3) "claude-3-5-sonnet" else chat[r.nextInt(chat.size)]
        val group = if (name == "claude-3-5-sonnet") "vip" else "default"
        val m = models.first { it.name == name }
        val ok = r.nextInt(100) >= 5
        val prompt = 200 + r.nextInt(19800)
        val completion = if (ok) 50 + r.nextInt(1950) else 0
        val quota = if (ok) quotaFor(m, group, prompt, completion) else 0
        val ttft = 200 + r.nextInt(1300)
        val latency = if (ok) ttft + completion * 1000 / (20 + r.nextInt(100)) else 1000 + r.nextInt(29000)
        val tk = tokens.filter { it.userId == u.id }.let { it[r.nextInt(it.size)] }
        val ch = channels.first { it.serves(name, group) }
        records += Record(nextId(), u.id, at, name, group, tk.name, ch.id, prompt, completion, quota, latency, minOf(ttft, latency), ok)
        u.usedQuota += quota; u.requestCount++; tk.usedQuota += quota; ch.usedQuota += quota
        tk.accessedTime = maxOf(tk.accessedTime, at)
        if (!tk.unlimited) tk.remainQuota -= quota
    }
    records.sortBy { it.createdAt }

    codes += Code(nextId(), "新人礼包", rnd(32, "0123456789abcdef"), 10 * unit, t - 5 * 86_400)
    codes += Code(nextId(), "活动补偿", rnd(32, "0123456789abcdef"), 5 * unit, t - 3 * 86_400)
    codes += Code(nextId(), "活动补偿", rnd(32, "0123456789abcdef"), 5 * unit, t - 3 * 86_400).apply { status = 3; redeemedTime = t - 86_400; usedUserId = bob.id }

    plans += Plan(1, "基础月包", "每月 20 元额度", 9.9, "month", 1, 10_000_000)
    plans += Plan(2, "进阶月包", "每周重置，含 VIP 分组", 29.9, "month", 1, 30_000_000, "vip", resetPeriod = "weekly")
    plans += Plan(3, "季度包", "仅支持在线支付", 79.0, "month", 3, 100_000_000, allowBalancePay = false)

    // 本月较早几天的签到（今天还没签）
    val day = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC).toLocalDate()
    (1..3).map { day.minusDays(it * 2L) }.filter { it.month == day.month }
        .forEach { checkins += Checkin(alice.id, it.toString(), 300_000L + it.dayOfMonth * 10_000L) }

    orders += Order(nextId(), alice.id, "STUB${t - 10 * 86_400}000001", 20, payable(20), "alipay", t - 10 * 86_400).apply { status = "success"; completeTime = createTime + 30 }

    fun stamp(ago: Long) = Instant.ofEpochSecond(t - ago).toString().substringBefore('.').removeSuffix("Z") + "Z"
    announcements += Ann(1, "", "欢迎使用！新用户注册即可领取体验额度，每日签到还能再领。", stamp(7 * 86_400))
    announcements += Ann(2, "warning", "本周六凌晨 2:00–4:00 维护线路 C，期间 gemini 相关请求可能失败。", stamp(86_400))
}
