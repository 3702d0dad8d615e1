/*
 * Checks the LeafApplication that Robolectric builds from the manifest, with no UI. It covers the
 * API client's base URL, notification channels, scheduled background work and session behaviour
 * against the stub. Tests call app.session and app.api directly inside runBlocking. Stub fields
 * such as a user's quota or the stub's clock are changed only inside try/finally. The restore test
 * is ordered: a valid cached token must give the old quota, and only a forced expiry may fetch the
 * new one.
 */
package net.ixlevia.app

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import kotlinx.coroutines.runBlocking
import net.ixlevia.app.data.ApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** LeafApplication as Robolectric creates it from the manifest: its api and session against the stub (issue 2). */
@RunWith(AndroidJUnit4::class)
class LeafApplicationTest : StubTest() {
    override val signedInAs: String? = "alice"
    /**
     * Looks the application up on each access.
     */
    private val app get() = ApplicationProvider.getApplicationContext<LeafApplication>()

    /** Jobs 1-4: app-wide client on the configured server, three channels, two unique periodic checks kept. */
    @Test fun startWiresClientChannelsAndChecks() {
        assertEquals(stub.baseUrl, app.api.baseUrl)
        val nm = app.getSystemService(NotificationManager::class.java)!!
        assertEquals(
            mapOf("leaf_announcement" to "站点公告", "leaf_update" to "版本更新", "leaf_balance" to "余额提醒"),
            nm.notificationChannels.associate { it.id to it.name.toString() },
        )
        val names = listOf("leaf_check_announcement", "leaf_check_balance")
        // single() requires exactly one work entry per unique name.
        fun infos() = names.map { WorkManager.getInstance(app).getWorkInfosForUniqueWork(it).get().single() }
        val first = infos()
        // 30 minutes and 12 hours, in milliseconds.
        assertEquals(listOf(30 * 60_000L, 12 * 3_600_000L), first.map { it.periodicityInfo!!.repeatIntervalMillis })
        BackgroundChecks.scheduleAnnouncement(app); BackgroundChecks.scheduleBalance(app)
        // Scheduling again must keep the same work ids, so existing periodic work is kept rather
        // than replaced.
        assertEquals(first.map { it.id }, infos().map { it.id })
    }

    /** Jobs 7, 8: status loaded; restore from cached user + valid token (no network), then cookie refresh + /api/user/self. */
    @Test fun statusLoadsAndSessionRestores() = runBlocking {
        val s = app.session
        s.loadStatus()
        assertEquals("leaf API（桩）", s.status.value?.systemName)
        val alice = stub.user("alice")!!
        val quota = alice.quota
        // Changing the stub's quota shows whether restore went to the network.
        alice.quota = 123
        try {
            assertTrue(s.restore())
            // The old quota means restore used the cached user.
            assertEquals(quota.toDouble(), s.user.value!!.quota, 0.0)
            val old = app.api.accessToken
            // An expiry time long past makes the token count as expired, forcing a refresh.
            app.api.accessExpiresAt = 1
            assertTrue(s.restore())
            // The refresh must hand out a new access token, and the refetched user carries the
            // stub's new quota.
            assertNotEquals(old, app.api.accessToken)
            assertEquals(123.0, s.user.value!!.quota, 0.0)
        } finally { alice.quota = quota }
    }

    /** Sign-in (wrong password: server's message), 401 → one refresh and retry, sign-out, refresh without cookie. */
    @Test fun signInRefreshOn401AndSignOut() = runBlocking {
        val s = app.session; val api = app.api
        // assertThrows takes a plain lambda, so the suspend call needs its own runBlocking.
        val e = assertThrows(ApiException::class.java) { runBlocking { s.signIn("bob", "nope", "") } }
        assertEquals("用户名或密码不对", e.message)
        assertNull(s.user.value)
        assertEquals("bob", s.signIn("bob", "bob12345", "").username)
        val first = api.accessToken
        stub.timeShift = 3 * 3600 // the server's clock passes the access token's expiry
        // fetchSelf meets an expired token, refreshes once and retries, still returning bob.
        try { assertEquals("bob", s.fetchSelf()?.username) } finally { stub.timeShift = 0 }
        // single() requires exactly one stub session holding the client's current token.
        val session = stub.sessions.single { it.access == api.accessToken }
        assertNotEquals(first, session.access)
        s.signOut()
        // Signing out revokes the session on the stub as well as clearing local state.
        assertTrue(session.revoked)
        assertNull(s.user.value); assertNull(api.accessToken)
        // With no token or cookie left, restore must fail and leave no user.
        assertFalse(s.restore())
        assertNull(s.user.value)
    }
}
