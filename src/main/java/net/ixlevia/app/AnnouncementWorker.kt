/*
 * Periodic background job that turns new announcements from the loaded status into local
 * notifications, one per announcement. Each run checks the preference switch, loads status through
 * a fresh SessionStore, and filters each announcement by the saved notified keys and its read
 * flag. It then posts what is left and saves the posted keys, so a later run skips them.
 */
package net.ixlevia.app

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.toNotifyItem

// 公告轮询（30 分钟）：读回 announcements，与本地“已通知”集合比对，新公告逐条本地通知。
// 出错时交给 WorkManager 重试。
class AnnouncementWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    /**
     * Moves the whole run off the main thread, because it does network loading and preference
     * access.
     */
    override suspend fun doWork(): ListenableWorker.Result = withContext(Dispatchers.IO) {
        // Any exception inside becomes Result.retry(). The early return@withContext exits bypass
        // getOrElse and report success.
        runCatching {
            val prefs = Prefs(applicationContext)
            if (!prefs.notifyAnnouncement) return@withContext ListenableWorker.Result.success()   // 开关关 → 不发
            val api = ApiClient(applicationContext)
            val store = SessionStore(api)
            store.loadStatus()
            val status = store.status.value
            val ann = status?.announcements
            if (status == null || ann == null) return@withContext ListenableWorker.Result.success() // 本次未拿到字段，不发、不改
            Notifier.ensureChannels(applicationContext)
            val read = prefs.readAnnouncements()
            val notified = prefs.notifiedKeys()
            // Current time in whole seconds, because toNotifyItem takes seconds; for example,
            // 5_250 ms gives 5.
            val now = System.currentTimeMillis() / 1000
            val fresh = mutableListOf<String>()
            for (a in ann) {
                val n = toNotifyItem(a, read, now)
                // The "Announcement:" prefix keeps these keys apart from the "Update:" keys held
                // in the same notified set. The same key is also passed to push.
                val key = "Announcement:${n.id}"
                if (key in notified || n.read) continue
                Notifier.push(applicationContext, Notifier.CH_ANNOUNCEMENT, key, n.title, n.body)
                fresh += key
            }
            // Keys are saved in one batch after the loop. If an exception is thrown before this
            // line, none are saved, and the retried run treats them as new again.
            if (fresh.isNotEmpty()) prefs.markNotified(fresh)
            ListenableWorker.Result.success()
        }.getOrElse { ListenableWorker.Result.retry() }
    }
}
