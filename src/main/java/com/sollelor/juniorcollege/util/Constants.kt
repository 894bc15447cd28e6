package com.sollelor.juniorcollege.util

/** Table names the Room entities share with the migrations in SollelorDatabase. */
object Constants {
    const val TABLE_SUBJECTS = "subjects"
    const val TABLE_STUDENT_SUBJECTS = "student_subjects"
    const val TABLE_STUDENT_FEES = "student_fees"
    const val TABLE_SUBSTITUTIONS = "substitutions"
}
