/*
 * Builds a display label for a stream by looking up its course in the course list held in Compose
 * state.
 */
package com.sollelor.juniorcollege.ui.screens.master

import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.CourseEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity

internal class StreamLabelMapper(private val courses: State<List<CourseEntity>>) : (StreamEntity) -> String {
	override fun invoke(s: StreamEntity): String {
		// Scans the list on every call, and the first matching id wins.
		val c = courses.value.firstOrNull { it.id == s.courseId }
		// For example, stream Science with course Arts gives "Science — Arts".
		return if (c != null) "${s.name} — ${c.name}" else "${s.name} (no course)"
	}

}
