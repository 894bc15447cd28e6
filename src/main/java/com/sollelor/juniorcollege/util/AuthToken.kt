package com.sollelor.juniorcollege.util

import android.content.Context
import android.content.SharedPreferences

// Holds this install's session token, persisted in its own SharedPreferences and
// cached in memory; loaded lazily on first use.
object AuthToken {
    @Volatile private var cached: String? = null
    @Volatile private var loaded = false

    fun get(context: Context): String? {
        if (!loaded) {
            cached = prefs(context).getString("session_token", null)
            loaded = true
        }
        return cached
    }

    fun set(context: Context, token: String) {
        prefs(context).edit().putString("session_token", token).putBoolean(SIGNED_KEY, true).apply()
        cached = token
        loaded = true
    }

    /** Ends the session on this device. */
    fun clear(context: Context) {
        prefs(context).edit().remove("session_token").apply()
        cached = null
        loaded = true
    }

    /** True once this install has signed in with the current key. See [markMigrated]. */
    fun migrated(context: Context): Boolean = prefs(context).getBoolean(SIGNED_KEY, false)

    /** Marks the install as signed in with the current key. */
    fun markMigrated(context: Context) = prefs(context).edit().putBoolean(SIGNED_KEY, true).apply()

    private const val SIGNED_KEY = "signed_in_with_key_v1"

    fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("sollelor_auth", Context.MODE_PRIVATE)
}
