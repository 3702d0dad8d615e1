package net.ixlevia.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.graphics.Color
import android.graphics.Color as AndroidColor

/**
 * Lightweight SharedPreferences accessor for app settings.
 */
class Prefs(context: Context) {
    /**
     * Every setting lives in this one private file, so key strings must stay unique across
     * sections.
     */
    private val sp: SharedPreferences =
        context.getSharedPreferences("leaf_prefs", Context.MODE_PRIVATE)

    // ---- appearance ----

    /** "system" | "light" | "dark" */
    var themeMode: String
        get() = sp.getString("theme_mode", THEME_SYSTEM) ?: THEME_SYSTEM
        set(v) = sp.edit().putString("theme_mode", v).apply()

    companion object {
        const val THEME_SYSTEM = "system"
        const val THEME_LIGHT = "light"
        const val THEME_DARK = "dark"
    }

    /** "#RRGGBB" or "" for default. */
    var accentHex: String
        get() = sp.getString("accent_hex", "") ?: ""
        set(v) = sp.edit().putString("accent_hex", v).apply()

    /**
     * Returns null whenever the stored value should fall back to the default accent.
     */
    fun accentColor(): Color? {
        val hex = accentHex
        // Only the exact "#RRGGBB" form is accepted; "", "#RGB" and "#AARRGGBB" all give null.
        if (hex.length == 7 && hex.startsWith("#")) {
            // parseColor throws on non-hex digits such as "#GGGGGG"; runCatching turns that into
            // null.
            return runCatching { Color(AndroidColor.parseColor(hex)) }.getOrNull()
        }
        return null
    }

    // ---- background ----
    var backdropUri: String
        get() = sp.getString("backdrop_uri", "") ?: ""
        set(v) = sp.edit().putString("backdrop_uri", v).apply()

    /** Opacity of the backdrop image, default 100. */
    var backdropAlpha: Int
        get() = sp.getInt("backdrop_alpha", 100)
        set(v) = sp.edit().putInt("backdrop_alpha", v).apply()

    /** Blur radius of the backdrop, 0 = sharp */
    var backdropBlur: Int
        get() = sp.getInt("backdrop_blur", 0)
        set(v) = sp.edit().putInt("backdrop_blur", v).apply()

    // ---- notifications ----
    var notifyAnnouncement: Boolean
        get() = sp.getBoolean("notify_announcement", true)
        set(v) = sp.edit().putBoolean("notify_announcement", v).apply()

    var notifyUpdate: Boolean
        get() = sp.getBoolean("notify_update", true)
        set(v) = sp.edit().putBoolean("notify_update", v).apply()

    var notifyLowBalance: Boolean
        get() = sp.getBoolean("notify_low_balance", true)
        set(v) = sp.edit().putBoolean("notify_low_balance", v).apply()

    /**
     * Defaults to 5 when never set.
     */
    var lowBalanceThreshold: Float
        get() = sp.getFloat("low_balance_threshold", 5f)
        set(v) = sp.edit().putFloat("low_balance_threshold", v).apply()

    var lastSeenVersion: String
        get() = sp.getString("last_seen_version", "") ?: ""
        set(v) = sp.edit().putString("last_seen_version", v).apply()

    /** Update version the user dismissed. */
    var dismissedUpdateVersion: String
        get() = sp.getString("dismissed_update_version", "") ?: ""
        set(v) = sp.edit().putString("dismissed_update_version", v).apply()

    /** Time of the last low-balance notification. */
    var lastLowBalanceNotifyAt: Long
        get() = sp.getLong("last_low_balance_at", 0L)
        set(v) = sp.edit().putLong("last_low_balance_at", v).apply()

    // ---- announcement read cache ----

    /** Announcement ids the user has marked read. Stored as a string set. */
    fun readAnnouncements(): Set<String> =
        sp.getStringSet("read_announcements", emptySet())?.toSet() ?: emptySet()

    fun markAnnouncementsRead(ids: Collection<String>) {
        // The union builds a new set rather than changing the one read back; ids already present
        // collapse, and earlier ids are kept.
        val merged = readAnnouncements() + ids
        sp.edit().putStringSet("read_announcements", merged).apply()
    }

    // ---- notification dedupe & first-run seeding ----

    /** Keys already notified, so re-checks don't re-notify. */
    fun notifiedKeys(): Set<String> =
        sp.getStringSet("notified_keys", emptySet())?.toSet() ?: emptySet()

    /** True once the one-time seeding of notified keys has run. */
    fun notifiedPrimed(): Boolean = sp.getBoolean("notified_primed", false)

    /** Records that the one-time seeding has run. */
    fun setNotifiedPrimed() {
        // apply() writes to disk asynchronously, but the in-memory value changes at once, so
        // notifiedPrimed() returns true right after.
        sp.edit().putBoolean("notified_primed", true).apply()
    }

    fun markNotified(keys: Collection<String>) {
        // Keys only ever accumulate; nothing here removes them.
        sp.edit().putStringSet("notified_keys", notifiedKeys() + keys).apply()
    }
}
