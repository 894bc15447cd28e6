/*
 * Saves a new academic year, built from a label and an optional remote id, through masterDao.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.AcademicYearEntity

suspend fun SyncRepository.createAcademicYear(
    label: String,
    remoteId: String?,
) {
    masterDao.upsertAcademicYear(AcademicYearEntity(label = label, remoteId = remoteId))
}
