package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

// (localId, remoteId) pairs for every course, fed to buildMaps
suspend fun SyncRepository.courseMaps() =
    masterDao.observeCourses().first().map { it.id to it.remoteId }
