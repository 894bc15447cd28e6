/*
 * Defines the Room row for a staff notice, stored in staff_notices with a unique index on uid and
 * a plain index on date; id, uid and updatedAt get fresh values whenever an instance is built.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(
    tableName = "staff_notices",
    indices = [
        Index("uid", unique = true),
        Index("date"),
    ],
)
/**
 * Room treats an id of 0 as unset and assigns the key on insert. A uid is drawn only at
 * construction, so copy() keeps the same uid.
 */
data class StaffNoticeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val uid: String = UUID.randomUUID().toString(),
    val refNo: String = "",
    val date: String,
    val audience: String = "All Staff",
    val subject: String,
    val body: String,
    val signerName: String = "",
    val signerTitle: String = "Principal",
    val createdBy: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
)
