package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.UserEntity

/**
 * Result of a login attempt. Distinguishes "wrong username/password" from
 * "right password but this account is blocked".
 */
sealed class LoginResult {
    data class Success(val user: UserEntity) : LoginResult()
    object InvalidCredentials : LoginResult()
    /**
     * Holds no user, so a blocked login hands back no account data.
     */
    object AccountDisabled : LoginResult()
}
