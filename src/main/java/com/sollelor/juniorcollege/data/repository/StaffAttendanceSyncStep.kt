/*
 * Staff attendance step that builds staff maps from staffIdRemoteIdMapsForAttendance pairs, then
 * syncs attendance.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.staffAttendanceSyncStep() = run {
    val staffMaps = buildMaps { staffIdRemoteIdMapsForAttendance() }
    syncStaffAttendance(staffMaps)
}
