package com.sollelor.juniorcollege.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per student — the document "file sheet".
 */
@Entity(tableName = "student_documents")
/**
 * The student id is the primary key, so a student has at most one row. The hand-out columns
 * (docTaken … expectedReturnDate) default to '' in SQL as in Kotlin. updatedAt is set at
 * construction, not on each save.
 */
data class StudentDocumentsEntity(
    @PrimaryKey val studentId: Long,
    val tenthCertificate: Boolean = false,
    val conductCertificate: Boolean = false,
    val migrationCertificate: Boolean = false,
    val slc: Boolean = false,
    val aadhaarCopy: Boolean = false,
    val casteCertificateCopy: Boolean = false,
    val residenceCertificateCopy: Boolean = false,
    val incomeCertificateCopy: Boolean = false,
    val bankPassbookCopy: Boolean = false,
    @ColumnInfo(defaultValue = "''") val docTaken: String = "",
    @ColumnInfo(defaultValue = "''") val takenDate: String = "",
    @ColumnInfo(defaultValue = "''") val givenBy: String = "",
    @ColumnInfo(defaultValue = "''") val expectedReturnDate: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    val remoteId: String? = null,
)
