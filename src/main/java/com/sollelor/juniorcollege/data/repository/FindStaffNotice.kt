/*
 * Looks up a staff notice by uid through officeDao, with a nullable result.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity

internal suspend fun SyncRepository.findStaffNotice(uid: String): StaffNoticeEntity? = officeDao.findStaffNotice(uid)
