/*
 * Syncs timetable entries and then the timetable plan, and returns the sum of both results. Both
 * calls share one staff map built here.
 */
package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

suspend fun timetableSyncStep(
    repository: SyncRepository,
    classMaps: SyncMaps,
    streamMaps: SyncMaps,
    sectionMaps: SyncMaps,
): Int {
    // The staff maps come from the first list of local staff the flow emits, rather than from the
    // caller.
    val staffMaps = repository.buildMaps {
        repository.masterDao.observeStaff().first().map { it.id to it.remoteId }
    }
    val tg = repository.syncTimetable(classMaps, streamMaps, staffMaps, sectionMaps)
    // The plan takes the staff maps last, unlike syncTimetable, so keep the arguments in this
    // order.
    return tg + repository.syncTimetablePlan(classMaps, streamMaps, sectionMaps, staffMaps)
}
