/*
 * Creates a stream by name, attaching it to the course that comes first in the course list held in
 * Compose state.
 */
package com.sollelor.juniorcollege.ui.screens.master

import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.CourseEntity

internal class AddStreamAction(private val courses: State<List<CourseEntity>>, private val viewModel: MasterSettingsViewModel) : (String) -> Unit {
	override fun invoke(name: String) {
		// The list is read when the action runs, not when it is built.
		val c = courses.value.firstOrNull()
		// With an empty course list nothing is added.
		if (c != null) viewModel.addStream(name, c.id)
	}

}
