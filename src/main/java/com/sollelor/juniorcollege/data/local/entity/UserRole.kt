package com.sollelor.juniorcollege.data.local.entity

/**
 * Every non-administrator account is STAFF; there is no third role.
 */
enum class UserRole {
    ADMINISTRATOR,
    /**
     * Non-administrator account; what it can access is given by
     * the module keys in [UserEntity.modules].
     */
    STAFF,
}
