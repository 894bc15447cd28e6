/*
 * Forwards the alumni step to syncAlumni with the caller's student id maps unchanged.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.alumniSyncStep(studentIdMaps: SyncMaps) = syncAlumni(studentIdMaps)
