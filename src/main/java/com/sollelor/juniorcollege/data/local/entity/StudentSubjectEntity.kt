package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.sollelor.juniorcollege.util.Constants

// ═════════════════════════════════════════════════════════════════════════════
// STUDENT ↔ SUBJECT
// ═════════════════════════════════════════════════════════════════════════════

@Entity(
    tableName = Constants.TABLE_STUDENT_SUBJECTS,
    foreignKeys = [
        ForeignKey(
            entity = StudentEntity::class,
            parentColumns = ["id"],
            childColumns = ["studentId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SubjectEntity::class,
            parentColumns = ["id"],
            childColumns = ["subjectId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("studentId"), Index("subjectId")]
)
/**
 * Join row linking one student to one subject. Deleting either parent removes the row through
 * CASCADE. Both key columns are indexed, so those cascades and lookups avoid scanning the table.
 * No unique constraint exists, so the same pair can be stored twice.
 */
data class StudentSubjectEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val studentId: Long,
    val subjectId: Long,
    val remoteId: String? = null
)
