/*
 * Selects a lesson log's updatedAt, widened to Long? to fit this function type.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.LessonLogEntity

internal class LessonLogUpdatedAtSelector : (LessonLogEntity) -> Long? {
    override fun invoke(it: LessonLogEntity): Long? = it.updatedAt
}
