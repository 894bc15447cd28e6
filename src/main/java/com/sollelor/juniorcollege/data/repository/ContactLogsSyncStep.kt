/*
 * Contact-log sync step that forwards the given student id maps to syncContactLogs.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.contactLogsSyncStep(studentIdMaps: SyncMaps) =
    syncContactLogs(studentIdMaps)
