/*
 * Forwards the scholarships step to syncScholarships with the caller's student id maps unchanged.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.scholarshipsSyncStep(studentIdMaps: SyncMaps) = syncScholarships(studentIdMaps)
