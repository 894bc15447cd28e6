/*
 * Uses the raw roll-number string, so ordering is textual: "10" comes before "9".
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

object RollNoKey : (StudentEntity) -> Comparable<*> {
    override fun invoke(student: StudentEntity): Comparable<*> {
        return student.rollNo
    }
}
