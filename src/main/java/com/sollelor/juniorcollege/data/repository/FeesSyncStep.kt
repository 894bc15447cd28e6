/*
 * Passes the student id maps to the repository's fee sync and returns its result.
 */
package com.sollelor.juniorcollege.data.repository

suspend fun feesSyncStep(
    repository: SyncRepository,
    studentIdMaps: SyncMaps,
): Int =
    repository.syncFees(studentIdMaps)
