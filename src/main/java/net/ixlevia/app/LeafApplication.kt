/*
 * Application that builds the shared ApiClient and SessionStore at startup, creates notification
 * channels, schedules both background checks, and supplies a default WorkManager configuration.
 */
package net.ixlevia.app

import android.app.Application
import androidx.work.Configuration
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.SessionStore

/** 应用级单例：持有 ApiClient 与 SessionStore。 */
class LeafApplication : Application(), Configuration.Provider {
    lateinit var api: ApiClient
        private set
    lateinit var session: SessionStore
        private set

    override fun onCreate() {
        super.onCreate()
        // The api must be assigned first because the SessionStore is built from it.
        api = ApiClient(this)
        session = SessionStore(api)
        Notifier.ensureChannels(this)
        BackgroundChecks.scheduleAnnouncement(this)
        BackgroundChecks.scheduleBalance(this)
    }

    /** WorkManager 按需初始化用的配置（宿主没先跑启动 provider 时）。 */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
