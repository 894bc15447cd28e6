package com.sollelor.juniorcollege.data.local.dao

/** Last-seen time and login count per user. */
data class LastSeenRow(val userName: String, val last: Long, val logins: Int)
