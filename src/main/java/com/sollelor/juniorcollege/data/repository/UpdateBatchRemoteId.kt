/*
 * Sets the remote id on the stored batch that has the given local id.
 */
package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

suspend fun SyncRepository.updateBatchRemoteId(
    localId: Long,
    remoteId: String,
) {
    // Reads only the first list the flow emits; throws NoSuchElementException if no row matches.
    val existing = masterDao.observeBatches().first().first { it.id == localId }
    masterDao.upsertBatch(existing.copy(remoteId = remoteId))
}
