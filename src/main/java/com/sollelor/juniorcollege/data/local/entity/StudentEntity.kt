/*
 * Holds one student as a Room row in students, and maps each StudentStatus to a label string.
 * Nearly every column has a default, so a row can be built from studentName alone, and createdAt
 * and updatedAt both take the clock time at construction.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A student on the rolls. Dates are ISO strings ("" = unset); the class, stream, batch, section,
 * course and year links are master-table ids, null when not assigned.
 */
@Entity(tableName = "students")
data class StudentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val admissionNo: String = "",
    val rollNo: String = "",
    val studentName: String,
    val fatherName: String = "",
    val motherName: String = "",
    val dob: String = "",
    val gender: Gender = Gender.MALE,
    val address: String = "",
    val mobileNo1: String = "",
    val mobileNo2: String = "",
    val whatsappNo: String = "",
    val category: String = "",
    val boardName: String = "",
    val courseId: Long? = null,
    val streamId: Long? = null,
    val classId: Long? = null,
    val batchId: Long? = null,
    val sectionId: Long? = null,
    val academicYearId: Long? = null,
    val status: StudentStatus = StudentStatus.ACTIVE,
    val photoUri: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val remoteId: String? = null,
    val caste: String = "",
    val penNo: String = "",
    val apaarId: String = "",
    val dateOfJoining: String = "",
    val isHosteller: Boolean = false,
    val hostelRoom: String = "",
    val aadhaarLast4: String = "",
    val udiseCode: String = "21291600176",
    val adn1: String = "",
    val adn2: String = "",
    val adn3: String = "",
    val barcodeNumber: String = "",
    val registrationNumber: String = "",
    val boardRollNumber: String = "",
    val formFillupDone: Boolean = false,
)

/**
 * The when has no else branch, so it compiles only while these five cases cover every
 * StudentStatus value. Any new value must be given a label here.
 */
fun StudentStatus.displayName(): String = when (this) {
    StudentStatus.ACTIVE -> "Active"
    StudentStatus.INACTIVE -> "Inactive"
    // Labels differ from constant names: TRANSFER reads CLC and CANCELLED reads Delete, so passing
    // a label to valueOf does not give back its status.
    StudentStatus.TRANSFER -> "CLC"
    StudentStatus.CANCELLED -> "Delete"
    StudentStatus.PASSED_OUT -> "Passed Out"
}
