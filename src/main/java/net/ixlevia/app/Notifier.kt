/*
 * Builds and posts system notifications on three fixed channels. ensureChannels runs at startup so
 * that the channel ids exist before push uses them. push uses tag.hashCode() both as the
 * PendingIntent request code and as the notification id, so a later push with the same tag
 * replaces the earlier one. Tapping a notification reopens MainActivity. Decoding the large icon
 * falls back to null, and any exception during a push is swallowed.
 */
package net.ixlevia.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat

/**
 * 原生系统通知.
 *
 * 三个通道, 都是 DEFAULT importance:
 *   `leaf_announcement` — 站点公告.
 *   `leaf_update`       — 有新版本可下载.
 *   `leaf_balance`      — 余额低于阈值提醒.
 *
 * Android 13+ 要求运行时申请 POST_NOTIFICATIONS。本类只发, 权限申请在 MainActivity 启动期集中做一次。
 * 发送过程中的任何异常都被吞掉, 不会崩。
 */
object Notifier {

    const val CH_ANNOUNCEMENT = "leaf_announcement"
    const val CH_UPDATE = "leaf_update"
    const val CH_BALANCE = "leaf_balance"

    /** 通知大图, setLargeIcon 用. */
    private fun largeIconOf(ctx: Context): Bitmap? {
        return try {
            // decodeResource also returns null without throwing when the resource cannot be
            // decoded as a bitmap, so both paths leave no large icon.
            BitmapFactory.decodeResource(ctx.resources, R.drawable.ic_stat_leaf_large)
        } catch (_: Throwable) {
            // 异常时退化为 null large icon.
            null
        }
    }

    fun ensureChannels(ctx: Context) {
        val mgr = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        listOf(
            Triple(CH_ANNOUNCEMENT, "站点公告", "管理员发布的公告和维护通知"),
            Triple(CH_UPDATE, "版本更新", "有新版本可以下载时提醒"),
            Triple(CH_BALANCE, "余额提醒", "账号余额低于你设的阈值时提醒"),
        ).forEach { (id, name, desc) ->
            val ch = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)
            ch.description = desc
            ch.setShowBadge(true)
            // Creating a channel whose id already exists only updates its name and description, so
            // calling this on every launch is harmless.
            mgr.createNotificationChannel(ch)
        }
    }

    /**
     * 推送。tag 用作 notify id — 同 tag 后发覆盖, 不重复积累。
     */
    fun push(ctx: Context, channel: String, tag: String, title: String, body: String) {
        try {
            val mgr = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val intent = Intent(ctx, MainActivity::class.java).apply {
                // With CLEAR_TOP, a running MainActivity is brought forward and any activities
                // above it in the task are closed.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            // Because the request code comes from the tag, each tag keeps its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes that intent's extras, and FLAG_IMMUTABLE stops the
            // receiver from altering it.
            val pi = PendingIntent.getActivity(
                ctx, tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val n = NotificationCompat.Builder(ctx, channel)
                // 状态栏 + 通知卡左侧小图标.
                .setSmallIcon(R.drawable.ic_stat_leaf)
                // 右侧大图.
                .setLargeIcon(largeIconOf(ctx))
                // 通知强调色.
                .setColor(0xFF2E8E6E.toInt())
                .setColorized(false)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build()
            // 发送失败不影响调用方, 异常在下面统一拦截.
            mgr.notify(tag.hashCode(), n)
        } catch (_: Throwable) {}
    }
}
