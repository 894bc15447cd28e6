package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

// (localId, remoteId) pairs for every stream, fed to buildMaps
suspend fun SyncRepository.streamMaps() =
    masterDao.observeAllStreams().first().map { it.id to it.remoteId }
