/*
 * Staff sync step that delegates directly to syncStaff, taking no id maps.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.staffSyncStep() = syncStaff()
