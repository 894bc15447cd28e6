package com.sollelor.juniorcollege.data.repository

// ─── Mapping helpers ──────────────────────────────────────────────────────────

internal suspend fun SyncRepository.staffIdRemoteIdMaps() =
    staffDao.getAllForSync().map { it.id to it.remoteId }
