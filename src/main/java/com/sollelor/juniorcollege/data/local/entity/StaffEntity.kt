package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A staff member in the directory. [classes] holds the taught "class stream" names, comma-separated. */
@Entity(tableName = "staff")
data class StaffEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val designation: String = "",
    val phone: String = "",
    val subjects: String = "",
    val dateOfJoining: String = "",
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val remoteId: String? = null,
    val classes: String = "",
    /** Username of the staff member's app account; '' if none. */
    val login: String = "",
    val dob: String = "",
    val fatherName: String = "",
    val address: String = "",
) {
    /** The taught class names, trimmed, blanks dropped. */
    fun classList(): List<String> =
        classes.split(",").map { it.trim() }.filter { it.isNotEmpty() }
}
