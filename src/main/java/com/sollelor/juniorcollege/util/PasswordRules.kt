package com.sollelor.juniorcollege.util

import android.content.Context
import android.content.SharedPreferences
import java.security.SecureRandom
import java.util.Locale

/**
 * Password rules, temporary passwords and a sign-in throttle.
 *
 *   1. After 5 wrong passwords within 15 minutes the username is locked for
 *      15 minutes, counted on the device. A successful sign-in resets the count.
 *
 *   2. Weak passwords: a fixed list of easy-to-guess passwords, passwords made
 *      of a single repeated character, and the username itself are refused.
 */
object PasswordRules {

    /** Passwords too easy to guess. */
    val WEAK = setOf(
        "123456", "1234567", "12345678", "123456789", "1234567890",
        "0123456789", "654321", "987654", "9876543210",
        "111111", "000000", "222222", "333333", "444444", "555555",
        "666666", "777777", "888888", "999999", "123123", "112233",
        "121212", "123321", "147258", "159753", "147852", "789456",
        "456789", "1q2w3e",
        "password", "password1", "password123", "passw0rd",
        "qwerty", "qwerty123", "abc123", "abcdef", "abcd1234",
        "iloveyou", "welcome", "welcome1",
        "admin", "admin123", "admin@123", "sollelor", "sollelor123",
        "sollelor@123", "college", "college123",
        "teacher", "teacher123", "staff123", "india123",
        "koraput", "test123",
    )

    /** Null when acceptable, otherwise a sentence worth showing a person. */
    fun problem(password: String, username: String = ""): String? {
        val p = password.trim()
        if (p.length < 6) return "Use at least 6 characters"
        if (p.lowercase(Locale.ROOT) in WEAK) return "That password is too easy to guess \u2014 choose another"
        if (p.toSet().size == 1) return "That password is too easy to guess \u2014 choose another"
        if (username.isNotBlank() && p.equals(username.trim(), ignoreCase = true))
            return "Don't use the username as the password"
        return null
    }

    // ---- Sign-in throttle --------------------------------------------------

    private const val MAX = 5
    private const val WINDOW = 15 * 60_000L   // counting window
    private const val LOCK = 15 * 60_000L     // lockout length

    fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("sollelor_login_tries", Context.MODE_PRIVATE)

    /**
     * Trimmed and lowercased, so "Admin " and "admin" share one counter and lock.
     */
    fun key(username: String) = username.trim().lowercase(Locale.ROOT)

    /** Minutes left on a lockout, or 0 when sign-in may proceed. */
    fun lockedMinutes(context: Context, username: String): Int {
        val until = prefs(context).getLong("until_${key(username)}", 0L)
        val left = until - System.currentTimeMillis()
        // Rounds up: 61 seconds left reports 2 minutes.
        return if (left > 0) ((left + 60_000 - 1) / 60_000).toInt() else 0
    }

    /** Records a wrong password. Returns the tries left before the lockout. */
    fun wrongPassword(context: Context, username: String): Int {
        val p = prefs(context)
        val k = key(username)
        val now = System.currentTimeMillis()
        // the count restarts once the counting window has passed
        val since = p.getLong("since_$k", 0L)
        // The window runs from the first failure, not the latest. A missing "since" reads as 0, so
        // the first failure always starts a new count.
        val count = if (now - since > WINDOW) 0 else p.getInt("tries_$k", 0)
        val next = count + 1
        // The inner apply is Kotlin's scope function on the editor; the outer apply() writes the
        // changes.
        p.edit().putInt("tries_$k", next).apply {
            if (count == 0) putLong("since_$k", now)
            // The fifth failure sets the lock and resets the count, so failures after the lock
            // start from zero.
            if (next >= MAX) putLong("until_$k", now + LOCK).putInt("tries_$k", 0)
        }.apply()
        return (MAX - next).coerceAtLeast(0)
    }

    /** Successful sign-in: forget the failures. */
    fun signedIn(context: Context, username: String) {
        val k = key(username)
        // Removing "until" also lifts an active lockout.
        prefs(context).edit()
            .remove("tries_$k").remove("since_$k").remove("until_$k").apply()
    }

    // ---- Temporary password ------------------------------------------------

    val random = SecureRandom()

    /**
     * A random 8-character password: lowercase letters with digits at
     * positions 2, 3 and 7. Look-alike characters (0, 1, i, l, o) are left out.
     */
    fun temporary(): String {
        // No i, l or o among the letters and no 0 or 1 among the digits. The result has the shape
        // "ab23cde4".
        val letters = "abcdefghjkmnpqrstuvwxyz"
        val digits = "23456789"
        return String(CharArray(8) { i ->
            when (i) {
                2, 7 -> digits[random.nextInt(digits.length)]
                3 -> digits[random.nextInt(digits.length)]
                else -> letters[random.nextInt(letters.length)]
            }
        })
    }
}
