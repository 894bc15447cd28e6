/*
 * Delegates the holiday sync to the repository and returns its Int unchanged.
 */
package com.sollelor.juniorcollege.data.repository

suspend fun holidaysSyncStep(repository: SyncRepository): Int =
    repository.syncHolidays()
