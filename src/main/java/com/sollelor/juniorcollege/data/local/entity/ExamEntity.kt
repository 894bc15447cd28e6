/*
 * Room row for an exam with its marking settings (maxMarks, passPercent, graceMarks), a locked
 * flag, and optional class, batch and stream ids that default to null.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * updatedAt defaults to the time the object is constructed.
 */
@Entity(tableName = "exams")
data class ExamEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val examDate: String = "",
    val maxMarks: Double = 100.0,
    val passPercent: Double = 33.0,
    val graceMarks: Double = 0.0,
    val locked: Boolean = false,
    val classId: Long? = null,
    val batchId: Long? = null,
    val streamId: Long? = null,
    val sortOrder: Int = 0,
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val remoteId: String? = null
)
