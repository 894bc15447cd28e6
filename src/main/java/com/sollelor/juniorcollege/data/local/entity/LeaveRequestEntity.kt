/*
 * Room row for a staff leave request, plus the status strings it stores. A new row gets a random
 * UUID string as uid, kept unique by its index, with status PENDING, leave type "CL" and decidedAt
 * 0.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/** A staff leave request; [status] is one of [LeaveStatus], [leaveType] "CL", "ML" or "OTHER". */
@Entity(tableName = "leave_requests", indices = [Index("uid", unique = true)])
data class LeaveRequestEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val uid: String = UUID.randomUUID().toString(),
    val staffId: Long? = null,
    val staffName: String = "",
    val fromDate: String,
    val toDate: String,
    val reason: String = "",
    val status: String = LeaveStatus.PENDING,
    val appliedBy: String = "",
    val decidedBy: String = "",
    val decidedAt: Long = 0,
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val leaveType: String = "CL",
)

/** Leave request statuses, stored as strings. */
object LeaveStatus {
    const val PENDING = "PENDING"
    const val APPROVED = "APPROVED"
    const val REJECTED = "REJECTED"

    /**
     * Any status other than APPROVED or REJECTED, including an unknown string, shows as "Pending".
     */
    fun label(status: String): String = when (status) {
        APPROVED -> "Approved"
        REJECTED -> "Rejected"
        else -> "Pending"
    }
}
