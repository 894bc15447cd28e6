package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.StaffAttendanceDao
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import com.sollelor.juniorcollege.util.ActivityLog
import kotlinx.coroutines.flow.Flow

/**
 * Read/write layer for the [StaffAttendanceDao].
 */
class StaffAttendanceRepository(private val dao: StaffAttendanceDao) {

    /** Live stream of attendance for one day across every staff member. */
    fun observeForDate(date: String): Flow<List<StaffAttendanceEntity>> =
        dao.observeForDate(date)

    /** Full attendance history for one staff member. */
    fun observeHistoryForStaff(staffId: Long): Flow<List<StaffAttendanceEntity>> =
        dao.observeHistoryForStaff(staffId)

    /**
     * Bulk upsert a day's worth of attendance, then record the save in the
     * activity log.
     */
    suspend fun saveAttendance(records: List<StaffAttendanceEntity>) {
        // The log entry is written only after the upsert returns, so a failed write leaves no
        // "saved" entry behind.
        dao.upsertAll(records)
        // The date comes from the first record only, as the batch is meant to cover one day; an
        // empty list logs "0 record(s) on " with no date.
        ActivityLog.log(
            "staff",
            "Staff attendance saved",
            "${records.size} record(s) on ${records.firstOrNull()?.date ?: ""}"
        )
    }

    /** Look up a single staff record by staffId and date. */
    suspend fun find(staffId: Long, date: String): StaffAttendanceEntity? =
        dao.findByStaffAndDate(staffId, date)

    /** Live stream of every row inside a date-range. */
    fun observeRange(from: String, to: String): Flow<List<StaffAttendanceEntity>> =
        dao.observeRange(from, to)
}
