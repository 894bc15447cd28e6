/*
 * Room entity for one row of the enquiries table. Each row holds a prospective student's contact
 * details, enquiry status and lifecycle-stage data. Defaults cover every field except studentName
 * and enquiryDate, so a row can be built from just those two. Dates are kept as strings, while
 * createdAt and updatedAt are epoch milliseconds.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Leaving id at 0 lets Room assign the key on insert. uid defaults to a random UUID per instance,
 * and its unique index makes a duplicate uid insert fail or follow the DAO's conflict strategy.
 * The status and followUpDate indexes serve lookups on those columns. A copy() call keeps
 * createdAt and updatedAt unless they are passed explicitly.
 */
@Entity(tableName = "enquiries", indices = [Index("uid", unique = true), Index("status"), Index("followUpDate")])
data class EnquiryEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val uid: String = UUID.randomUUID().toString(),
    val studentName: String,
    val fatherName: String = "",
    val gender: String = "MALE",
    val mobile: String = "",
    val mobile2: String = "",
    val address: String = "",
    val classId: Long? = null,
    val streamId: Long? = null,
    val previousSchool: String = "",
    val tenthPercent: String = "",
    val category: String = "",
    val needsHostel: Boolean = false,
    val source: String = "WALK_IN",
    val enquiryDate: String,
    val status: String = "ENQUIRY",
    val followUpDate: String = "",
    val notes: String = "",
    val assignedTo: String = "",
    val admittedAdmissionNo: String = "",
    val createdBy: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    // Lifecycle stage fields
    val session: String = "",
    val stageDate: String = "",         // date at current stage
    val confirmedDate: String = "",     // date when CONFIRMED
    val tokenAmount: Int = 0,
    val tokenMode: String = "",
    val tokenStatus: String = "",
    val joiningFormReceived: Boolean = false,
    val samsRef: String = "",           // SAMS application reference
    val samsDate: String = "",          // SAMS application date
    val phase: Int = 0,                // Phase number
    val govtResult: String = "",
    val selectedDate: String = "",      // Date when selected by govt
    val enrolledDate: String = "",      // Date when enrolled/admitted
    val feeStatus: String = "",
    val leftDate: String = "",          // Date student left
    val leftFromStage: String = "",     // Stage the student left from
    val leftReason: String = "",
    val leftCollege: String = "",
    val formJson: String = "",          // Extra form fields as JSON
    val photoUri: String? = null
)
