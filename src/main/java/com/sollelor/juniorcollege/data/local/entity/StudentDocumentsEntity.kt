package com.sollelor.juniorcollege.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One row per student — the document "file sheet".
 */
@Entity(
    tableName = "student_documents",
    foreignKeys = [
        ForeignKey(
            entity = StudentEntity::class,
            parentColumns = ["id"],
            childColumns = ["student_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("student_id", unique = true)],
)
/**
 * The student id is both primary and foreign key, so a student has at most one row, the row must
 * reference an existing student, and deleting the student deletes it. SQL defaults match the
 * Kotlin defaults, so rows written without those columns read as false or empty strings. updatedAt
 * is set at construction, not on each save.
 */
data class StudentDocumentsEntity(
    @PrimaryKey @ColumnInfo(name = "student_id") val studentId: Long,
    @ColumnInfo(name = "tenth_certificate", defaultValue = "0") val tenthCertificate: Boolean = false,
    @ColumnInfo(name = "conduct_certificate", defaultValue = "0") val conductCertificate: Boolean = false,
    @ColumnInfo(name = "migration_certificate", defaultValue = "0") val migrationCertificate: Boolean = false,
    @ColumnInfo(defaultValue = "0") val slc: Boolean = false,
    @ColumnInfo(name = "aadhaar_copy", defaultValue = "0") val aadhaarCopy: Boolean = false,
    @ColumnInfo(name = "caste_certificate_copy", defaultValue = "0") val casteCertificateCopy: Boolean = false,
    @ColumnInfo(name = "residence_certificate_copy", defaultValue = "0") val residenceCertificateCopy: Boolean = false,
    @ColumnInfo(name = "income_certificate_copy", defaultValue = "0") val incomeCertificateCopy: Boolean = false,
    @ColumnInfo(name = "bank_passbook_copy", defaultValue = "0") val bankPassbookCopy: Boolean = false,
    @ColumnInfo(name = "doc_taken", defaultValue = "") val docTaken: String = "",
    @ColumnInfo(name = "taken_date", defaultValue = "") val takenDate: String = "",
    @ColumnInfo(name = "given_by", defaultValue = "") val givenBy: String = "",
    @ColumnInfo(name = "expected_return_date", defaultValue = "") val expectedReturnDate: String = "",
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "remote_id") val remoteId: String? = null,
)
