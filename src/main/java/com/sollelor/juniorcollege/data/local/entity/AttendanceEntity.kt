package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A student's mark for one day: one row per student and date. [batchId] is the student's batch when marked. */
@Entity(tableName = "attendance", indices = [Index(value = ["studentId", "date"], unique = true), Index("date")])
data class AttendanceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val studentId: Long,
    val date: String,
    val status: AttendanceStatus,
    val batchId: Long? = null,
    val markedBy: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    val remoteId: String? = null,
)

/** Anything other than PRESENT counts as absent. */
enum class AttendanceStatus { PRESENT, ABSENT }
