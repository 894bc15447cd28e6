/*
 * Runs syncStaffNotices as a step that needs no maps from the caller.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.staffNoticesSyncStep() = syncStaffNotices()
