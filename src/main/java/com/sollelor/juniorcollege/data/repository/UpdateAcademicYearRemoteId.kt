/*
 * Sets the remote id on the stored academic year that has the given local id.
 */
package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

suspend fun SyncRepository.updateAcademicYearRemoteId(
    localId: Long,
    remoteId: String,
) {
    // Reads only the first list the flow emits; throws NoSuchElementException if no row matches.
    val existing = masterDao.observeAcademicYears().first().first { it.id == localId }
    masterDao.upsertAcademicYear(existing.copy(remoteId = remoteId))
}
