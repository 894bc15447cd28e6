package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

// (localId, remoteId) pairs for every section, fed to buildMaps
suspend fun SyncRepository.sectionMaps() =
    masterDao.observeSections().first().map { it.id to it.remoteId }
