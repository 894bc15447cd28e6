package com.sollelor.juniorcollege.data.local.dao

/** Last contact date per student. */
data class LastContact(val studentId: Long, val lastDate: String)
