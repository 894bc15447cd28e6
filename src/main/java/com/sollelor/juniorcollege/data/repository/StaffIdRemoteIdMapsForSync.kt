/*
 * Turns every staff row from getAllForSync into a pair of its id and remoteId.
 */
package com.sollelor.juniorcollege.data.repository

private suspend fun SyncRepository.staffIdRemoteIdMapsForSync() =
    staffDao.getAllForSync().map { it.id to it.remoteId }
