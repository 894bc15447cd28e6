package com.sollelor.juniorcollege.data.local.dao

/** Row count per group id. */
data class GroupCount(val groupId: Long?, val total: Int)
