/*
 * Looks up a leave request by uid through officeDao, returning a nullable result.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity

suspend fun SyncRepository.findLeave(uid: String): LeaveRequestEntity? =
    officeDao.findLeave(uid)
