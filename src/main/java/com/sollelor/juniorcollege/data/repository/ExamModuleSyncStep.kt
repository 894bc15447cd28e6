/*
 * Forwards the four id map sets to the repository's exam module sync and returns its Int result as
 * is.
 */
package com.sollelor.juniorcollege.data.repository

suspend fun examModuleSyncStep(
    repository: SyncRepository,
    studentIdMaps: SyncMaps,
    classMaps: SyncMaps,
    batchMaps: SyncMaps,
    streamMaps: SyncMaps,
): Int =
    repository.syncExamModule(studentIdMaps, classMaps, batchMaps, streamMaps)
