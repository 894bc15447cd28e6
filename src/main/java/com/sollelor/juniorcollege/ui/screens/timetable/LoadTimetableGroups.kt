/*
 * Groups students by class, stream and section, counts each group, and orders the groups using
 * name lookups.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.SectionEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

// Every class-stream-section offering that has students.
internal fun loadTimetableGroups(students: List<StudentEntity>, classes: List<ClassEntity>,
    streams: List<StreamEntity>, sections: List<SectionEntity>): List<TtGroup> {
    // These name maps serve only the sort; an id with no entry sorts as an empty string.
    val cName = classes.associate { it.id to it.name }
    val sName = streams.associate { it.id to it.name }
    val secName = sections.associate { it.id to it.name }
    // Students without a class or stream are skipped, and a null section becomes 0, so
    // section-less students share one group; order is class name, then streams whose name contains
    // "science" (any case) first, then section name.
    return students.filter { it.classId != null && it.streamId != null }
        .groupBy { Triple(it.classId!!, it.streamId!!, it.sectionId ?: 0L) }
        .map { (k, list) -> TtGroup(k.first, k.second, k.third, list.size) }
        .sortedWith(compareBy<TtGroup> { cName[it.classId].orEmpty() }
            .thenBy { sName[it.streamId].orEmpty().contains("science", true).let { b -> if (b) 0 else 1 } }
            .thenBy { secName[it.sectionId].orEmpty() })
}
