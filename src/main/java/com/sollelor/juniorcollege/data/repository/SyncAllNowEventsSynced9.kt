package com.sollelor.juniorcollege.data.repository

/**
 * Takes no id maps and passes syncHolidays' result through unchanged.
 */
suspend fun syncAllNowEventsSynced9(repository: SyncRepository): Int =
    repository.syncHolidays()
