/*
 * Hosts the Compose UI and connects it to the application-wide api and session objects. On
 * creation it registers the notification channels and asks for notification permission on Android
 * 13+. It then loads status and restores the session in a coroutine, so the first frame is not
 * blocked. The UI observes session.user and session.status as state and gets callbacks for login
 * bundles, payment URLs and clipboard copy and paste. Payment URLs with no form fields open in an
 * external viewer, while URLs with fields go through openPostForm to PayActivity.
 */
package net.ixlevia.app

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import net.ixlevia.app.ui.LeafApp
import net.ixlevia.app.ui.PayActivity
import net.ixlevia.app.ui.theme.LeafTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The cast throws ClassCastException if the running application object is not a
        // LeafApplication.
        val app = application as LeafApplication
        val api = app.api
        val session = app.session
        // 启动时先注册三个通知通道 (announcement / update / balance),
        // 之后任何地方 push() 都能走对通道.
        Notifier.ensureChannels(this)
        // Android 13+ 没有 POST_NOTIFICATIONS 权限时通知发不出来.
        // 这里启动时如果没权限就弹系统原生请求, 用户否决也不强求.
        requestNotificationPermission()
        // 不阻塞首帧: 在协程里拉状态 + 恢复会话。
        lifecycleScope.launchWhenCreated {
            // Both calls run in order inside one coroutine, so restore starts only after
            // loadStatus has returned.
            session.loadStatus()
            session.restore()
        }

        setContent {
            LeafTheme {
                // collectAsState recomposes LeafApp each time the user or status state flow emits
                // a new value.
                val user by session.user.collectAsState()
                val status by session.status.collectAsState()
                LeafApp(
                    api = api,
                    session = session,
                    user = user,
                    status = status,
                    onLoginBundle = { tk, rt, u -> session.applyBundle(tk, rt, u) },
                    onOpenUrl = { url, fields ->
                        try {
                            // An empty field map means a plain link, so it goes to whichever app
                            // handles ACTION_VIEW for the URI.
                            if (fields.isEmpty()) {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            } else {
                                openPostForm(url, fields)
                            }
                        } catch (t: Throwable) {
                            // Any failure lands here and shows a long toast saying the payment
                            // page could not open. That includes no app resolving the view intent
                            // and a failure starting PayActivity.
                            Toast.makeText(this, "打不开支付页,请检查是否装了浏览器", Toast.LENGTH_LONG).show()
                        }
                    },
                    copyText = { text ->
                        try {
                            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            // The clip is labelled "leaf API key". Any failure is ignored without
                            // feedback.
                            cm.setPrimaryClip(ClipData.newPlainText("leaf API key", text))
                        } catch (_: Throwable) {}
                    },
                    pasteText = {
                        try {
                            // 读剪贴板第一项的文本; 读不到或出错时返回空串.
                            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clip = cm.primaryClip
                            if (clip != null && clip.itemCount > 0) {
                                // coerceToText turns a non-text first item, such as a URI, into
                                // text, so paste works whatever the clip holds.
                                clip.getItemAt(0).coerceToText(this).toString()
                            } else ""
                        } catch (_: Throwable) { "" }
                    },
                )
            }
        }
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // return early with nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        if (granted) return
        try {
            // Request code 1001 only tags the result callback. This class handles no result, so a
            // denial just leaves pushed notifications undelivered.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
        } catch (_: Throwable) {
            // 权限 dialog 启动失败也不能 crash 主线程 —— 通知走不通不影响其它功能.
        }
    }

    /**
     * 带表单字段的支付页, 交给应用内 [PayActivity] 打开.
     */
    fun openPostForm(url: String, fields: Map<String, String>) {
        val bundle = android.os.Bundle()
        // Each field becomes a String entry of a nested Bundle; for example, {"amount":"10"}
        // yields pay_fields.getString("amount") == "10".
        for ((k, v) in fields) bundle.putString(k, v)
        // The receiving activity must read the same extra keys, pay_url and pay_fields.
        startActivity(
            Intent(this, PayActivity::class.java)
                .putExtra("pay_url", url)
                .putExtra("pay_fields", bundle)
        )
    }
}
