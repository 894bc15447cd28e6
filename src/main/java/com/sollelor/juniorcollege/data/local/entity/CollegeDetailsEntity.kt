package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The college's own name and address, a single row. */
@Entity(tableName = "college_details")
data class CollegeDetailsEntity(
    @PrimaryKey val id: Long = 1,
    val name: String = "",
    val address: String = "",
    val updatedAt: Long = 0,
    val remoteId: String? = null,
)
