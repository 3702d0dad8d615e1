package net.ixlevia.app

import android.app.Application
import net.ixlevia.app.data.ApiClient
import net.ixlevia.app.data.SessionStore

/** 应用级单例：持有 ApiClient 与 SessionStore。 */
class LeafApplication : Application() {
    lateinit var api: ApiClient
        private set
    lateinit var session: SessionStore
        private set

    override fun onCreate() {
        super.onCreate()
        api = ApiClient(this)
        // SessionStore takes api, so api must be assigned first.
        session = SessionStore(api)
        // Channels are created before the scheduled checks can push.
        Notifier.ensureChannels(this)
        BackgroundChecks.scheduleAnnouncement(this)
        BackgroundChecks.scheduleBalance(this)
    }
}
