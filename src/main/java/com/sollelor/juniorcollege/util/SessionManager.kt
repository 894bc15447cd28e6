package com.sollelor.juniorcollege.util

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

// The signed-in user of this phone, kept in its own SharedPreferences so it survives a restart.
// Every value is a Flow that emits the stored value, then each change.
class SessionManager(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("sollelor_session", Context.MODE_PRIVATE)

    private fun <T> stored(read: SharedPreferences.() -> T): Flow<T> = callbackFlow {
        trySend(prefs.read())
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { p, _ -> trySend(p.read()) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()

    /** Null when nobody is signed in. */
    val userId: Flow<Long?> = stored { if (contains(USER_ID)) getLong(USER_ID, 0L) else null }
    val userName: Flow<String?> = stored { getString(USER_NAME, null) }
    /** The UserRole name, e.g. "ADMINISTRATOR". */
    val userRole: Flow<String?> = stored { getString(USER_ROLE, null) }
    /** Epoch ms of this sign-in; 0 when signed out. The administrator's kill-switch compares against it. */
    val loginAt: Flow<Long> = stored { getLong(LOGIN_AT, 0L) }
    /** True during the first session on this phone, so the dashboard opens with the menu shown. */
    val firstLaunchDrawer: Flow<Boolean> = stored { getBoolean(FIRST_LAUNCH_DRAWER, false) }

    // The JVM name keeps it apart from the userName property's getter.
    @JvmName("userNameFlow")
    fun getUserName(): Flow<String?> = userName

    /**
     * Starts a session. The sign-in time is never before the account's last sign-out
     * ([signedOutAt], which another phone's clock may have set ahead of this one), so a sign-out
     * made before this sign-in never ends it.
     */
    fun login(userId: Long, fullName: String, role: String, signedOutAt: Long) {
        prefs.edit()
            .putLong(USER_ID, userId)
            .putString(USER_NAME, fullName)
            .putString(USER_ROLE, role)
            .putLong(LOGIN_AT, maxOf(System.currentTimeMillis(), signedOutAt))
            .putBoolean(FIRST_LAUNCH_DRAWER, !prefs.contains(FIRST_LAUNCH_DRAWER))
            .apply()
    }

    /** Ends the session; the first-launch mark stays. */
    fun logout() {
        prefs.edit().remove(USER_ID).remove(USER_NAME).remove(USER_ROLE).remove(LOGIN_AT).apply()
    }

    private companion object {
        const val USER_ID = "user_id"
        const val USER_NAME = "user_name"
        const val USER_ROLE = "user_role"
        const val LOGIN_AT = "login_at"
        const val FIRST_LAUNCH_DRAWER = "first_launch_drawer"
    }
}
