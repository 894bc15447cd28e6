package com.sollelor.juniorcollege.data.repository

/**
 * Fees need only the student id maps. The result passes through unchanged.
 */
suspend fun syncAllNowFeesSynced2(
    repository: SyncRepository,
    studentIdMaps: SyncMaps,
): Int =
    repository.syncFees(studentIdMaps)
