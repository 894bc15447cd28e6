/*
 * Defines the five fixed status values a student can take.
 */
package com.sollelor.juniorcollege.data.local.entity

enum class StudentStatus {
    ACTIVE, INACTIVE, TRANSFER, CANCELLED, PASSED_OUT
}
