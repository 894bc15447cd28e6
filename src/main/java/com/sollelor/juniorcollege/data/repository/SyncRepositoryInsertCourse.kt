/*
 * Stores a course built from only a name and a remote id through the course upsert.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.CourseEntity

suspend fun SyncRepository.insertCourse(name: String, remoteId: String) {
    // Every CourseEntity field not named here, id included, takes its declared default.
    masterDao.upsertCourse(CourseEntity(name = name, remoteId = remoteId))
}
