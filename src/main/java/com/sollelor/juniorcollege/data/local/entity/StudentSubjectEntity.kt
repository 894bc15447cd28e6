package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.sollelor.juniorcollege.util.Constants

// ═════════════════════════════════════════════════════════════════════════════
// STUDENT ↔ SUBJECT
// ═════════════════════════════════════════════════════════════════════════════

@Entity(tableName = Constants.TABLE_STUDENT_SUBJECTS)
/**
 * Join row linking one student to one subject. No unique constraint exists, so the same pair can
 * be stored twice.
 */
data class StudentSubjectEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val studentId: Long,
    val subjectId: Long,
    val remoteId: String? = null
)
