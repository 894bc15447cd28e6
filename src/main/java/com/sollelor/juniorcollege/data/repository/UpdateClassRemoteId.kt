/*
 * Sets the remote id on the stored class that has the given local id.
 */
package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

suspend fun SyncRepository.updateClassRemoteId(
    localId: Long,
    remoteId: String,
) {
    // Reads only the first list the flow emits; throws NoSuchElementException if no row matches.
    val existing = masterDao.observeClasses().first().first { it.id == localId }
    masterDao.upsertClass(existing.copy(remoteId = remoteId))
}
