package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/** One contact with a student's family; a non-blank [followUpDate] asks for a follow-up. */
@Entity(
    tableName = "contact_logs",
    indices = [Index("uid", unique = true), Index("studentId"), Index("followUpDate")],
)
/**
 * Each construction with a default uid draws a new UUID, while copy() keeps the existing uid.
 */
data class ContactLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val uid: String = UUID.randomUUID().toString(),
    val studentId: Long,
    val contactDate: String,
    val channel: String,
    val reason: String = "",
    val note: String = "",
    val followUpDate: String = "",
    val followUpDone: Boolean = false,
    val createdBy: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
)

/** How the family was contacted, stored as a string. */
object ContactChannel {
    const val CALL = "CALL"
    const val WHATSAPP = "WHATSAPP"
    const val SMS = "SMS"
    const val VISIT = "VISIT"
    const val OTHER = "OTHER"

    val ALL = listOf(CALL, WHATSAPP, SMS, VISIT, OTHER)

    /**
     * Any code not listed, including an empty one, falls through to "Other".
     */
    fun label(channel: String): String = when (channel) {
        CALL -> "Call"
        WHATSAPP -> "WhatsApp"
        SMS -> "SMS"
        VISIT -> "Visit"
        else -> "Other"
    }
}
