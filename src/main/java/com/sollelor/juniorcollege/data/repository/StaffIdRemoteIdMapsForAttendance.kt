package com.sollelor.juniorcollege.data.repository

// ─── Mapping helpers ──────────────────────────────────────────────────────────

internal suspend fun SyncRepository.staffIdRemoteIdMapsForAttendance() =
    staffDao.getAllForSync().map { it.id to it.remoteId }
