package com.sollelor.juniorcollege.data.repository

/** Syncs the app `users` table and returns the result of [SyncRepository.syncUsers]. */
suspend fun SyncRepository.usersSynced() =
    syncUsers()
