package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Alumni record for a former student, keyed by the student's id. */
@Entity(tableName = "alumni")
/**
 * With studentId as the primary key, each student has at most one alumni row, and a second insert
 * for that student conflicts.
 */
data class AlumniEntity(
    @PrimaryKey val studentId: Long,
    /** Year the student passed out / left, e.g. "2026-27" or "2026". */
    val passingYear: String = "",
    /** Board result grade/class, e.g. "Distinction", "75.40%". */
    val boardResult: String = "",
    /** Where they went next. */
    val nextInstitution: String = "",
    val nextCourse: String = "",
    val city: String = "",
    val phone: String = "",
    val notes: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    /** Remote document id; null if not set. */
    val remoteId: String? = null,
)
