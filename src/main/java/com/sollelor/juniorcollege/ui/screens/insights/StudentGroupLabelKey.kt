/*
 * Key function that turns a student into the label groupLabel builds from the student's class and
 * stream ids and the two name maps.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal class StudentGroupLabelKey(
    private val classNames: Map<Long, String>,
    private val streamNames: Map<Long, String>
) : (StudentEntity) -> Comparable<*> {
    /**
     * Returned as a Comparable so students can be sorted by this label.
     */
    override fun invoke(student: StudentEntity): Comparable<*> {
        return groupLabel(
            student.classId,
            student.streamId,
            classNames,
            streamNames
        )
    }
}
