/*
 * Turns a class name string into a view model addClass call.
 */
package com.sollelor.juniorcollege.ui.screens.master

internal class AddClassAction(private val viewModel: MasterSettingsViewModel) : (String) -> Unit {
	override fun invoke(it: String) {
		viewModel.addClass(it)
	}

}
