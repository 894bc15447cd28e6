/*
 * Passes the chosen academic-year entity straight to the view model's delete call, adding no
 * checks.
 */
package com.sollelor.juniorcollege.ui.screens.master

import com.sollelor.juniorcollege.data.local.entity.AcademicYearEntity

internal class DeleteAcademicYearAction(private val viewModel: MasterSettingsViewModel) : (AcademicYearEntity) -> Unit {
	override fun invoke(year: AcademicYearEntity) {
		viewModel.deleteAcademicYear(year)
	}

}
