package com.sollelor.juniorcollege.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(
    tableName = "staff_notices",
    indices = [
        Index("uid", unique = true),
        Index("is_deleted"),
        Index("date"),
        Index("updated_at"),
    ],
)
/**
 * A new instance gets a fresh random uid, which is unique-indexed, so edits must copy the row;
 * copy() keeps the old updatedAt unless passed. Room assigns id when 0.
 */
data class StaffNoticeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val uid: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "ref_no") val refNo: String = "",
    val date: String,
    val audience: String = "All Staff",
    val subject: String,
    val body: String,
    @ColumnInfo(name = "signer_name") val signerName: String = "",
    @ColumnInfo(name = "signer_title") val signerTitle: String = "Principal",
    @ColumnInfo(name = "created_by") val createdBy: String = "",
    @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean = false,
)
