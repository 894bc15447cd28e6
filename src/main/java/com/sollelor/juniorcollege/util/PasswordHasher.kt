/*
 * Hashes a password with PBKDF2-HMAC-SHA256 and a fresh random 16-byte salt, storing both as
 * base64 joined by one colon. verify splits that string, rederives with the stored salt and
 * compares, so both must use the same pbkdf2 settings.
 */
package com.sollelor.juniorcollege.util

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Salted PBKDF2 (HMAC-SHA256) password hashing.
 */
object PasswordHasher {

    /** Returns "salt:hash" (both base64) to be saved as the login password. */
    fun hash(rawPassword: String): String {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val hash = pbkdf2(rawPassword.toCharArray(), salt)
        return "${b64(salt)}:${b64(hash)}"
    }

    /** True if [rawPassword] matches the stored "salt:hash". */
    fun verify(rawPassword: String, stored: String): Boolean {
        val parts = stored.split(":")
        // A malformed stored value returns false rather than failing on a missing part.
        if (parts.size != 2) return false
        val salt = unb64(parts[0])
        val expected = unb64(parts[1])
        val actual = pbkdf2(rawPassword.toCharArray(), salt)
        return MessageDigest.isEqual(expected, actual)
    }

    fun pbkdf2(password: CharArray, salt: ByteArray): ByteArray {
        // Changing the iteration count or key length makes every stored hash stop matching.
        val spec = PBEKeySpec(password, salt, 12000, 256)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        return factory.generateSecret(spec).encoded
    }

    /**
     * NO_WRAP adds no line breaks, and base64 has no colon, so the split yields exactly two parts.
     */
    fun b64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
    fun unb64(str: String): ByteArray = Base64.decode(str, Base64.NO_WRAP)
}
