package com.sollelor.juniorcollege.data.repository

/** Outcome of creating a user account. */
sealed class CreateUserResult {
    object Success : CreateUserResult()
    /**
     * Kept as its own case so callers need not inspect an Error message.
     */
    object UsernameTaken : CreateUserResult()
    data class Error(val message: String) : CreateUserResult()
}
