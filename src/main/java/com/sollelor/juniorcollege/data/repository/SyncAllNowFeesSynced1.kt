package com.sollelor.juniorcollege.data.repository

/**
 * Takes no id maps and passes syncSubjects' result through unchanged.
 */
suspend fun syncAllNowFeesSynced1(repository: SyncRepository): Int =
    repository.syncSubjects()
