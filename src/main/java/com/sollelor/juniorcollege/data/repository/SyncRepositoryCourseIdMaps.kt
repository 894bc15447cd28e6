/*
 * Reads one snapshot of the courses and pairs each local id with its nullable remote id.
 */
package com.sollelor.juniorcollege.data.repository

import kotlinx.coroutines.flow.first

suspend fun SyncRepository.courseIdMaps(): List<Pair<Long, String?>> =
    masterDao.observeCourses().first().map { it.id to it.remoteId }
