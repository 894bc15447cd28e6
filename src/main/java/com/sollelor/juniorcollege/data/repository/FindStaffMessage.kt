/*
 * Looks up a staff message by uid through staffCommsDao, with a nullable result.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity

internal suspend fun SyncRepository.findStaffMessage(uid: String): StaffMessageEntity? = staffCommsDao.findMessage(uid)
