/*
 * Gives each test class one StubServer and resets the app's leaf_session preferences before every
 * test. The stub getter starts the server on first use and stopStub clears it after the class, so
 * the next class gets a new server with fresh data; the rule ordered at Int.MIN_VALUE writes
 * base_url first, then session fields when signedInAs is set.
 */
package net.ixlevia.app

import android.content.Context
import net.ixlevia.stub.StubServer
import org.junit.AfterClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * 测试基类：每个测试类共用一个进程内桩服务器（端口 0）。每个测试开始前，最外层的规则
 * （先于子类的 createAndroidComposeRule 启动 MainActivity）把桩的地址写进 app 自己的设置
 * leaf_session/base_url，并清掉上一个测试留下的会话；signedInAs 非空时直接以该用户登录。
 */
abstract class StubTest {
    /** 非空时，每个测试开始前以该用户登录（不经界面：写入 token、refresh cookie 与缓存用户）。 */
    open val signedInAs: String? = null

    @get:Rule(order = Int.MIN_VALUE)
    val stubAddress = object : ExternalResource() {
        override fun before() {
            val edit = RuntimeEnvironment.getApplication().getSharedPreferences("leaf_session", Context.MODE_PRIVATE)
                .edit().clear().putString("base_url", stub.baseUrl)
            signedInAs?.let { stub.signIn(it) }?.let {
                edit.putString("access_token", it.accessToken).putLong("access_expires_at", it.accessExpiresAt)
                    .putString("cookies", it.cookie).putString("user_json", it.userJson)
            }
            // commit writes synchronously, so MainActivity reads these values when the next rule
            // launches it.
            edit.commit()
        }
    }

    companion object {
        private var server: StubServer? = null
        /** 本测试类的桩服务器：第一次用到时启动（在 Robolectric 沙箱的测试环境里），类结束时停掉。 */
        val stub: StubServer get() = server ?: StubServer().start().also { server = it }
        @AfterClass @JvmStatic fun stopStub() { server?.stop(); server = null }
    }
}
