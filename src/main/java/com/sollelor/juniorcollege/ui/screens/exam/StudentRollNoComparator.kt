/*
 * File-private comparator that orders students ascending by roll number.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

private class StudentRollNoComparator : Comparator<StudentEntity> {
    override fun compare(a: StudentEntity, b: StudentEntity) =
        compareValues(a.rollNo, b.rollNo)
}
