/*
 * Selects a lesson log's uid as a plain function value.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.LessonLogEntity

internal class LessonLogUidSelector : (LessonLogEntity) -> String {
    override fun invoke(it: LessonLogEntity): String = it.uid
}
