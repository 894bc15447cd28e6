/*
 * Function object that returns a course entity's id as a nullable Long.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.CourseEntity

object CourseIdSelector : (CourseEntity) -> Long? {
    override fun invoke(it: CourseEntity): Long? = it.id
}
