/*
 * Forwards each course name it receives to the view model's addCourse.
 */
package com.sollelor.juniorcollege.ui.screens.master

internal class AddCourseAction(private val viewModel: MasterSettingsViewModel) : (String) -> Unit {
	override fun invoke(it: String) {
		viewModel.addCourse(it)
	}

}
