package com.sollelor.juniorcollege.data.repository

/** Pairs each local student id with its remote id. */
suspend fun SyncRepository.studentIdMaps() =
    studentDao.getAllForSync().map { it.id to it.remoteId }
