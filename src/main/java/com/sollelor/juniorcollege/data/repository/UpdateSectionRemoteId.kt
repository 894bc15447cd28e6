/*
 * Sets the remote id on the stored section that has the given local id.
 */
package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

suspend fun SyncRepository.updateSectionRemoteId(
    localId: Long,
    remoteId: String,
) {
    // Reads only the first list the flow emits; throws NoSuchElementException if no row matches.
    val section = masterDao.observeSections().first().first { it.id == localId }
    masterDao.upsertSection(section.copy(remoteId = remoteId))
}
