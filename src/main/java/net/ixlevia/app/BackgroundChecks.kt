/*
 * Registers two unique periodic jobs that need a network connection: the announcement poll and the
 * balance check. It cancels both by the same names. On launch it also runs a one-shot version
 * check that notifies at most once per newer version, using the notified-key set in Prefs to
 * remember which ones were sent.
 */
package net.ixlevia.app

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.LeafRepo
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.data.isNewer

// 用 WorkManager 把两个网络检测排上：①公告轮询 30 分钟，②余额检测 12 小时。都要求在线。
object BackgroundChecks {
    /**
     * These unique names tie each schedule call to cancelAll, so they must stay in sync.
     */
    private const val WORK_ANNOUNCEMENT = "leaf_check_announcement"
    private const val WORK_BALANCE = "leaf_check_balance"

    fun scheduleAnnouncement(ctx: Context) {
        val req = PeriodicWorkRequest.Builder(AnnouncementWorker::class.java, 30, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP leaves an already enqueued job in place and drops this request. Calling this on
        // every launch therefore does not restart the 30-minute period.
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(WORK_ANNOUNCEMENT, ExistingPeriodicWorkPolicy.KEEP, req)
    }

    fun scheduleBalance(ctx: Context) {
        // The same setup, but for BalanceWorker with a 12-hour period.
        val req = PeriodicWorkRequest.Builder(BalanceWorker::class.java, 12, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(WORK_BALANCE, ExistingPeriodicWorkPolicy.KEEP, req)
    }

    /** 取消全部后台检测。 */
    fun cancelAll(ctx: Context) {
        WorkManager.getInstance(ctx).cancelUniqueWork(WORK_ANNOUNCEMENT)
        WorkManager.getInstance(ctx).cancelUniqueWork(WORK_BALANCE)
    }

    /** 启动时查一次版本更新。开关关 / 未登录 / 取不到版本 / 已通知过时不发。 */
    suspend fun runVersionCheckOnLaunch(ctx: Context) {
        val prefs = Prefs(ctx)
        if (!prefs.notifyUpdate) return
        // 仅登录后查询
        val api = ApiClient(ctx)
        // A null or empty token counts as logged out, so the check is skipped.
        if (api.accessToken.isNullOrEmpty()) return
        val repo = LeafRepo(api)
        // A thrown exception or a null result both end up as an empty string, which the blank
        // check below turns into a silent return.
        val latest = runCatching { repo.latestVersion() }.getOrDefault(null).orEmpty()
        if (latest.isBlank()) return
        // A notification is sent only when isNewer reports the fetched version as newer than this
        // build's VERSION_NAME.
        if (!isNewer(latest, BuildConfig.VERSION_NAME)) return
        // The key includes the version, so each newer version notifies once and a later release
        // gets its own notification.
        val key = "Update:upd:$latest"
        if (key in prefs.notifiedKeys()) return
        Notifier.ensureChannels(ctx)
        Notifier.push(ctx, Notifier.CH_UPDATE, key, "有新版本 $latest", "点开可以去下载页更新。当前版本 1.1.1。")
        prefs.markNotified(listOf(key))
    }
}
