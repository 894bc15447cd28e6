/*
 * Looks up the local lesson log row for a sync uid through the repository's office DAO, and the
 * result may be null.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.LessonLogEntity

internal class LessonLogFinder(private val repository: SyncRepository) : suspend (String) -> LessonLogEntity? {
    override suspend fun invoke(uid: String): LessonLogEntity? = repository.officeDao.findLesson(uid)
}
