package com.sollelor.juniorcollege.data.repository

/** Pairs each local staff id with its remote id. */
internal suspend fun SyncRepository.staffIdRemoteIdMapsForLeaves() = staffDao.getAllForSync().map { it.id to it.remoteId }
