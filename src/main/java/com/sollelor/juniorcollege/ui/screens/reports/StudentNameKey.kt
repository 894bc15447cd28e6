package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

object StudentNameKey : (StudentEntity) -> Comparable<String> {
    override fun invoke(p1: StudentEntity): Comparable<String> {
        // Plain String comparison is case-sensitive, so uppercase names sort before lowercase.
        return p1.studentName
    }
}
