/*
 * Returns a timetable entry's period as a Comparable key, so entries can be ordered by period.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity

internal object LoadItemsPeriodKey : ((TimetableEntryEntity) -> Comparable<*>) { override fun invoke(it: TimetableEntryEntity): Comparable<*> = it.period }
