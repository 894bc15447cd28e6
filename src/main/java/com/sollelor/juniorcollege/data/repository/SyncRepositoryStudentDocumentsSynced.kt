package com.sollelor.juniorcollege.data.repository

/**
 * Passes the same maps through to syncStudentDocuments unchanged.
 */
suspend fun SyncRepository.studentDocumentsSynced(maps: SyncMaps) = syncStudentDocuments(maps)
