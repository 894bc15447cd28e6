/*
 * Keys a student by name; String comparison is case-sensitive, so uppercase letters sort before
 * lowercase.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

object StudentNameKey : (StudentEntity) -> Comparable<String> {
    override fun invoke(student: StudentEntity): Comparable<String> {
        return student.studentName
    }
}
