/*
 * Checks in the background whether the account balance has fallen below the user's alert threshold
 * and posts a local notification if so. It stops early when alerts are off, there is no access
 * token, or the user fetch fails. Alerts are deduplicated by a key tied to the current 12-hour
 * window. Any other exception returns retry.
 */
package net.ixlevia.app

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.Fmt
import net.ixlevia.app.data.Prefs
import net.ixlevia.app.data.SessionStore

/**
 * 检查账户余额是否低于提醒线，低于则发本地通知。
 * 去重：同一 12 小时时间窗只提醒一次。
 */
class BalanceWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        runCatching {
            val prefs = Prefs(applicationContext)
            if (!prefs.notifyLowBalance) return@runCatching Result.success()
            val client = ApiClient(applicationContext)
            if (client.accessToken.isNullOrEmpty()) return@runCatching Result.success()

            val store = SessionStore(client)
            // The site's quota rate comes with the status.
            store.loadStatus()
            val user = runCatching { store.fetchSelf() }.getOrNull() ?: return@runCatching Result.success()
            // If the rate is not positive, 500,000 is used instead, so a quota of 1,000,000 gives
            // 2 units.
            val qpu = store.quotaPerUnit.let { if (it > 0) it else 500_000.0 }
            val balanceUnits = user.quota / qpu

            if (balanceUnits >= prefs.lowBalanceThreshold) return@runCatching Result.success()

            // Integer division buckets epoch seconds into 43,200-second windows, so 86,400 and
            // 129,599 both give "2".
            val window = (System.currentTimeMillis() / 1000 / 43_200).toString() // 12小时窗
            val id = "Balance:bal:$window"
            if (id in prefs.notifiedKeys()) return@runCatching Result.success()

            Notifier.ensureChannels(applicationContext)
            Notifier.push(
                applicationContext,
                Notifier.CH_BALANCE,
                id,
                "余额不足",
                "当前余额 ${store.money(user.quota)},低于你设的 ${Fmt.price(prefs.lowBalanceThreshold.toDouble())} 元提醒线。",
            )
            // The key is marked only after a successful push, so a push failure retries without
            // suppressing the alert.
            prefs.markNotified(listOf(id))
            Result.success()
        }.getOrElse { Result.retry() }
    }
}
