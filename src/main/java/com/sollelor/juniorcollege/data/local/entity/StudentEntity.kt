package com.sollelor.juniorcollege.data.local.entity

/**
 * TRANSFER displays as "CLC" and CANCELLED as "Delete", not their names.
 */
fun StudentStatus.displayName(): String = when (this) {
    StudentStatus.ACTIVE -> "Active"
    StudentStatus.INACTIVE -> "Inactive"
    StudentStatus.TRANSFER -> "CLC"
    StudentStatus.CANCELLED -> "Delete"
    StudentStatus.PASSED_OUT -> "Passed Out"
}
