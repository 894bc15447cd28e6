/*
 * Sets the remote id of one stored course and keeps its other fields.
 */
package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

suspend fun SyncRepository.updateCourseRemoteId(id: Long, remoteId: String) {
    // Throws NoSuchElementException if no course in the snapshot has this id.
    val entity = masterDao.observeCourses().first().first { it.id == id }
    // The copy keeps the same id, so the upsert writes over the same course row.
    masterDao.upsertCourse(entity.copy(remoteId = remoteId))
}
