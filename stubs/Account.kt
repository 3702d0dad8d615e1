// 站点状态、登录会话、注册与找回密码、设备会话、邀请返利、签到。
package net.ixlevia.stub

import java.time.Instant
import java.time.ZoneOffset
import java.util.concurrent.ThreadLocalRandom

internal fun StubServer.today(): java.time.LocalDate = Instant.ofEpochSecond(now()).atZone(ZoneOffset.UTC).toLocalDate()

internal fun StubServer.accountRoutes() {
    on("GET", "/api/status", PUBLIC) {
        // The stub answers with fixed values where a real server reports its own settings: version
        // is "stub", and check-in, registration, email verification and announcements are always
        // on.
        obj(
            "system_name" to "leaf API（桩）", "server_address" to baseUrl, "version" to "stub", "checkin_enabled" to true,
            "quota_display_type" to "CNY", "quota_per_unit" to quotaPerUnit, "usd_exchange_rate" to 7.3, "price" to price,
            "turnstile_check" to turnstile, "turnstile_site_key" to if (turnstile) TURNSTILE_SITE_KEY else "",
            "display_in_currency" to true, "announcements_enabled" to true, "announcements" to announcements,
            "register_enabled" to true, "email_verification" to true, "default_use_auto_group" to false,
        )
    }
    on("GET", "/api/app/version", PUBLIC) { appVersion }

    on("POST", "/api/user/login", PUBLIC) {
        human()
        val u = users.firstOrNull { it.username == body.str("username") }
        if (u == null || u.password != body.str("password")) deny("用户名或密码不对")
        if (u.status != 1) deny("用户已被封禁")
        val s = newSession(u, header("User-Agent").orEmpty(), ip)
        ok(bundle(s, u)).copy(headers = mapOf("Set-Cookie" to refreshCookie(s)))
    }
    // 只凭 refresh cookie 换新的 access token
    on("POST", "/api/user/auth/refresh", PUBLIC) {
        val s = sessions.firstOrNull { !it.revoked && it.refresh == cookie(StubServer.REFRESH_COOKIE) && it.refreshExp > now() }
        val u = s?.let { user(it.userId) }?.takeIf { it.status == 1 }
        if (s == null || u == null) deny("登录已过期，请重新登录", 401)
        issueAccess(s)
        ok(bundle(s, u)).copy(headers = mapOf("Set-Cookie" to refreshCookie(s)))
    }
    on("POST", "/api/user/auth/logout", PUBLIC) {
        (session ?: sessions.firstOrNull { it.refresh == cookie(StubServer.REFRESH_COOKIE) })?.revoked = true
        ok().copy(headers = mapOf("Set-Cookie" to "${StubServer.REFRESH_COOKIE}=; Max-Age=0; Path=/"))
    }
    on("GET", "/api/user/self") { me }

    on("GET", "/api/verification", PUBLIC) {
        human()
        val email = q["email"].orEmpty().trim()
        if (!email.contains('@')) deny("邮箱地址无效")
        if (users.any { it.email.equals(email, true) }) deny("邮箱地址已被占用")
        // The code is only stored in verifyCodes and appended to mails. Nothing is emailed, though
        // the reply tells the user to check their mailbox as a real server's would.
        val code = rnd(6, "0123456789")
        verifyCodes[email] = code
        mails += Mail(email, "verify", "您的验证码为：$code")
        ok(message = "验证码发送成功，请检查邮箱")
    }
    on("POST", "/api/user/register", PUBLIC) {
        human()
        val name = body.str("username").trim()
        val email = body.str("email").trim()
        if (name.isEmpty() || body.str("password").isEmpty()) deny("用户名和密码不能为空")
        if (users.any { it.username == name }) deny("用户名已存在")
        if (verifyCodes[email] == null || verifyCodes[email] != body.str("verification_code")) deny("验证码错误或已过期")
        verifyCodes.remove(email)
        val u = User(nextId(), name, body.str("password"), email = email, createdAt = now())
        users += u
        users.firstOrNull { it.affCode == body.str("aff_code") && it !== u }?.let { it.affCount++; it.affQuota += AFF_REWARD }
        ok(message = "注册成功")
    }
    on("GET", "/api/reset_password", PUBLIC) {
        human()
        val email = q["email"].orEmpty().trim()
        if (users.none { it.email.equals(email, true) }) deny("该邮箱地址未注册")
        // Like the verification code, the reset link only lands in mails instead of being emailed.
        mails += Mail(email, "reset", "$baseUrl/user/reset?email=$email&token=${rnd(32)}")
        ok(message = "重置邮件发送成功，请检查邮箱")
    }

    on("GET", "/api/user/sessions") {
        sessions.filter { it.userId == me.id && !it.revoked && it.refreshExp > now() }.sortedByDescending { it.createdAt }
            .map { it.json(it === session) }
    }
    on("DELETE", "/api/user/sessions/{sid}") {
        val s = sessions.firstOrNull { it.userId == me.id && it.sid == args[0] && !it.revoked } ?: deny("会话不存在")
        s.revoked = true
        ok(message = "已退出该设备")
    }
    on("DELETE", "/api/user/sessions") {
        val others = sessions.filter { it.userId == me.id && !it.revoked && it !== session }
        others.forEach { it.revoked = true }
        others.size
    }
    on("POST", "/api/user/aff_transfer") {
        val amount = body.num("quota").toLong()
        if (amount <= 0) deny("划转额度必须大于 0")
        if (amount > me.affQuota) deny("邀请额度不足")
        me.affQuota -= amount; me.quota += amount
        ok(message = "划转成功")
    }

    on("GET", "/api/user/checkin") {
        val month = today().toString().take(7)
        val mine = checkins.filter { it.userId == me.id && it.date.startsWith(month) }
        obj(
            "enabled" to true, "min_quota" to checkinMin, "max_quota" to checkinMax,
            "stats" to obj(
                "total_checkins" to mine.size, "total_quota" to mine.sumOf { it.quota },
                "checked_in_today" to mine.any { it.date == today().toString() },
                "records" to mine.sortedByDescending { it.date }
                    .map { obj("checkin_date" to it.date, "quota_awarded" to it.quota) },
            ),
        )
    }
    on("POST", "/api/user/checkin") {
        human()
        if (checkins.any { it.userId == me.id && it.date == today().toString() }) deny("今天已经签到过了")
        val award = ThreadLocalRandom.current().nextLong(checkinMin, checkinMax + 1)
        checkins += Checkin(me.id, today().toString(), award)
        me.quota += award
        ok(obj("quota_awarded" to award), "签到成功")
    }
}

internal fun StubServer.bundle(s: Session, u: User) = obj("access_token" to s.access, "access_expires_at" to s.accessExp, "user" to u)

internal const val AFF_REWARD = 500_000L
internal const val TURNSTILE_SITE_KEY = "stub-site-key"
