/*
 * Saves a new batch, built from a name and an optional remote id, through masterDao.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.BatchEntity

suspend fun SyncRepository.createBatch(
    name: String,
    remoteId: String?,
) {
    masterDao.upsertBatch(BatchEntity(name = name, remoteId = remoteId))
}
