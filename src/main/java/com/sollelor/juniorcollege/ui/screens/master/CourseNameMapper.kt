/*
 * Same name-only mapping as for classes, applied to course entities.
 */
package com.sollelor.juniorcollege.ui.screens.master

import com.sollelor.juniorcollege.data.local.entity.CourseEntity

internal object CourseNameMapper : (CourseEntity) -> String {
	override fun invoke(it: CourseEntity): String {
		return it.name
	}

}
