/*
 * Loads status first, then fetches self data only for a non-null user. Any fetch failure is
 * ignored.
 */
package net.ixlevia.app.ui

import net.ixlevia.app.data.SessionStore
import net.ixlevia.app.data.UserDto

internal suspend fun observerFetchSelf(store: SessionStore, user: UserDto?) {
    store.loadStatus()
    if (user != null) runCatching { store.fetchSelf() }
}
