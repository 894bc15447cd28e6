package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity

/** Per-teacher row of the timetable report. */
class RepRow(
    val id: Long,
    val name: String,
    val subjects: String,
    val phone: String,
    val mine: List<TimetableEntryEntity>,
    days: List<Int>,
    groupOf: (TimetableEntryEntity) -> String,
) {
    /** entries per [days] column */
    val perDay: List<Int> = days.map { d -> mine.count { it.day == d } }
    /** entries per [days] column where this teacher is listed in ssTeachers */
    val ssDay: List<Int> = days.map { d ->
        mine.count { it.day == d && id in it.ssTeachers() }
    }
    /** per group: total entries and entries listing this teacher in ssTeachers (sorted by group) */
    val byClass: List<Triple<String, Int, Int>> =
        mine.groupBy(groupOf)
            .map { (k, list) -> Triple(k, list.size, list.count { id in it.ssTeachers() }) }
            .sortedBy { it.first }
    /**
     * Counts every entry in [mine], even ones on days not in [days], so it can exceed the sum of
     * [perDay]; those entries are never in [ss] and so land in [teach].
     */
    val week: Int get() = mine.size
    /** total of [ssDay] */
    val ss: Int get() = ssDay.sum()
    /** entries in the week not counted in [ss] */
    val teach: Int get() = week - ss
}
