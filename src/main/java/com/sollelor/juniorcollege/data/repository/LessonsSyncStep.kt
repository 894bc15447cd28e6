/*
 * Lesson sync step that builds its own staff maps, then syncs lessons using the caller's class,
 * stream and section maps.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.syncLessonsStep(
    classMaps: SyncMaps,
    streamMaps: SyncMaps,
    sectionMaps: SyncMaps
) = run {
    val staffMaps = buildMaps { staffIdRemoteIdMaps() }
    syncLessons(classMaps, streamMaps, staffMaps, sectionMaps)
}
