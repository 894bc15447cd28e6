/*
 * Function object that forwards a course entity to the view model for deletion, unchanged.
 */
package com.sollelor.juniorcollege.ui.screens.master

import com.sollelor.juniorcollege.data.local.entity.CourseEntity

internal class DeleteCourseAction(private val viewModel: MasterSettingsViewModel) : (CourseEntity) -> Unit {
	override fun invoke(course: CourseEntity) {
		viewModel.deleteCourse(course)
	}

}
