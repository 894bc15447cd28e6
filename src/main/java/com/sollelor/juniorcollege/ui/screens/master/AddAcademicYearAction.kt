/*
 * Wraps the view model's add-academic-year call as a string callback.
 */
package com.sollelor.juniorcollege.ui.screens.master

internal class AddAcademicYearAction(private val viewModel: MasterSettingsViewModel) : (String) -> Unit {
	override fun invoke(it: String) {
		viewModel.addAcademicYear(it)
	}

}
