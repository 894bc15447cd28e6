/*
 * Stores admission enquiries through the DAO, stamping updatedAt on each write; saveAll and delete
 * both go through save, so they get the stamp as well. Deleting marks the row and logs an activity
 * entry. The companion builds today's date for the follow-up count and prepends dated notes.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.EnquiryDao
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.util.ActivityLog
import com.sollelor.juniorcollege.util.FlexibleDate
import kotlinx.coroutines.flow.Flow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Admission enquiries (leads). Every save bumps [updatedAt].
 */
class EnquiryRepository(private val dao: EnquiryDao) {

    fun observeAll(): Flow<List<EnquiryEntity>> = dao.observeAll()

    /**
     * The date is taken once, when this is called, so a flow kept past midnight still counts
     * against the earlier day.
     */
    fun observeFollowUpsDueCount(): Flow<Int> = dao.observeFollowUpsDueCount(today())

    suspend fun get(id: Long): EnquiryEntity? = dao.get(id)

    suspend fun save(entry: EnquiryEntity): Long =
        dao.upsert(entry.copy(updatedAt = System.currentTimeMillis()))

    suspend fun saveAll(entries: List<EnquiryEntity>) = entries.forEach { save(it) }

    suspend fun delete(entry: EnquiryEntity): Long {
        // This is a soft delete. The row stays with isDeleted set, and save bumps updatedAt.
        val result = save(entry.copy(isDeleted = true))
        ActivityLog.log("admissions", "Enquiry deleted", entry.studentName)
        return result
    }

    companion object {
        /**
         * Locale.US keeps the digits ASCII whatever the device locale is.
         */
        fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        /**
         * Prepend a dated, attributed note to an enquiry's notes.
         */
        fun appendNote(existing: String, by: String, text: String): String {
            val stamp = FlexibleDate.todayDisplay()
            // An empty or whitespace-only author is shown as "staff".
            val who = by.ifBlank { "staff" }
            val entry = "$stamp — $who: ${text.trim()}"
            // The newest note goes first: existing "A" gives "stamp — who: text\nA". Blank notes
            // give just the entry, with no trailing newline.
            return if (existing.isBlank()) entry else "$entry\n$existing"
        }
    }
}
