/*
 * Keeps an app PIN lock in its own private SharedPreferences: the PIN is stored only as the output
 * of PasswordHasher.hash, next to a fingerprint flag and a timeout in seconds. Both isSet and
 * verify read that stored hash, and verify accepts any PIN while no hash is stored.
 */
package com.sollelor.juniorcollege.util

import android.content.Context

// App-level lock: hashed PIN + optional fingerprint.
class AppLock(context: Context) {
    private val prefs = context.getSharedPreferences("sollelor_app_lock", Context.MODE_PRIVATE)

    val isSet: Boolean get() = prefs.getString("pin_hash", null) != null
    var fingerprint: Boolean
        get() = prefs.getBoolean("fingerprint", false)
        set(v) = prefs.edit().putBoolean("fingerprint", v).apply()

    // Lock timeout in seconds, default 60.
    var timeoutSeconds: Int
        get() = prefs.getInt("timeout", 60)
        set(v) = prefs.edit().putInt("timeout", v).apply()

    fun setPin(pin: String) = prefs.edit().putString("pin_hash", PasswordHasher.hash(pin)).apply()
    /**
     * Removing the PIN also turns the fingerprint option off.
     */
    fun clearPin() = prefs.edit().remove("pin_hash").remove("fingerprint").apply()

    // No PIN set → everything verifies (app unlocked).
    fun verify(pin: String): Boolean {
        val hash = prefs.getString("pin_hash", null) ?: return true
        return PasswordHasher.verify(pin, hash)
    }
}
