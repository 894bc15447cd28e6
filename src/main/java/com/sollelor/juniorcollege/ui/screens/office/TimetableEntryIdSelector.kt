/*
 * Maps each timetable entry to its id, typed Any? to fit a generic key-selector function shape.
 */
package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity

internal object TimetableEntryIdSelector : (TimetableEntryEntity) -> Any? {
    override fun invoke(
        entry: TimetableEntryEntity
    ): Any? = entry.id
}
