/*
 * Click handler that opens the lesson-log editor for one timetable entry by storing that entry in
 * the shared editing state.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity

internal class OpenLessonLogEditor(
    private val e: TimetableEntryEntity,
    private val editing: MutableState<TimetableEntryEntity?>,
) : () -> Unit {
    override fun invoke(
        
    ): Unit {
        editing.value = e
    }

}
