/*
 * Reads one snapshot of the academic years and pairs each local id with its possibly null remote
 * id.
 */
package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

suspend fun SyncRepository.academicYearMaps(): List<Pair<Long, String?>> =
    masterDao.observeAcademicYears().first().map { it.id to it.remoteId }
