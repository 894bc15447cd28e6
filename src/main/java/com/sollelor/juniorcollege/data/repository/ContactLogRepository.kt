/*
 * Wraps the contact-log DAO so that edits to an entry go through save, which stamps updatedAt with
 * the current time before upserting; marking a follow-up done and deleting are such edits, and
 * deletion only sets isDeleted. Automatic reminders and the due-count query both key on the
 * companion's yyyy-MM-dd day string.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.ContactLogDao
import com.sollelor.juniorcollege.data.local.entity.ContactLogEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow

/**
 * Editable parent/student contact history and the follow-up register.
 */
class ContactLogRepository(private val dao: ContactLogDao) {

    fun observeForStudent(studentId: Long): Flow<List<ContactLogEntity>> =
        dao.observeForStudent(studentId)

    fun observeOpenFollowUps(): Flow<List<ContactLogEntity>> = dao.observeOpenFollowUps()

    /**
     * The date is computed once, when this method is called, and passed to the DAO as a fixed
     * string.
     */
    fun observeFollowUpsDueCount(): Flow<Int> = dao.observeFollowUpsDueCount(today())

    suspend fun save(entry: ContactLogEntity) {
        dao.upsert(
            entry.copy(
                updatedAt = System.currentTimeMillis(),
            ),
        )
    }

    suspend fun markFollowUpDone(entry: ContactLogEntity) {
        save(entry.copy(followUpDone = true))
    }

    suspend fun delete(entry: ContactLogEntity) {
        save(entry.copy(isDeleted = true))
    }

    /**
     * Record a reminder that the app itself sent. At most one automatic entry
     * per student per reason per day.
     */
    suspend fun autoLog(studentId: Long, channel: String, reason: String, loggedBy: String) {
        val date = today()
        // An earlier entry with the same student, day and reason means no second write, while a
        // different reason still logs.
        if (dao.countFor(studentId, date, reason) > 0) return
        dao.upsert(
            ContactLogEntity(
                studentId = studentId,
                contactDate = date,
                channel = channel,
                reason = reason,
                note = "Reminder sent from the app",
                createdBy = loggedBy,
            ),
        )
    }

    companion object {
        /** The device-local calendar day as yyyy-MM-dd. */
        fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }
}
