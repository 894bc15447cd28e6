package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.AttendanceDao
import com.sollelor.juniorcollege.data.local.dao.StudentAttendanceAgg
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import kotlinx.coroutines.flow.Flow

/**
 * Daily student attendance. Dates are yyyy-MM-dd; ranges include both ends. Any status other than
 * PRESENT counts as absent.
 */
class AttendanceRepository(private val dao: AttendanceDao) {

    fun observeForDate(date: String): Flow<List<AttendanceEntity>> = dao.observeForDate(date)

    fun observeForDateRange(from: String, to: String): Flow<List<AttendanceEntity>> = dao.observeForDateRange(from, to)

    fun observeHistoryForStudent(studentId: Long): Flow<List<AttendanceEntity>> = dao.observeHistoryForStudent(studentId)

    fun observeAggregateByStudent(): Flow<List<StudentAttendanceAgg>> = dao.observeAggregateByStudent()

    suspend fun aggregateByStudentForRange(from: String, to: String): List<StudentAttendanceAgg> =
        dao.aggregateByStudentForRange(from, to)

    /** Days on which attendance was taken at all, up to and including [date]. */
    suspend fun workingDaysUpTo(date: String): Int = dao.workingDaysUpTo(date)

    suspend fun presentDaysUpTo(studentId: Long, date: String): Int = dao.presentDaysUpTo(studentId, date)

    fun observeTotalForDate(date: String): Flow<Int> = dao.observeTotalForDate(date)
    fun observePresentForDate(date: String): Flow<Int> = dao.observePresentForDate(date)
    fun observeAbsentForDate(date: String): Flow<Int> = dao.observeAbsentForDate(date)

    /**
     * Saves a day's marks. A student already marked on that date keeps the row's id and remoteId,
     * so a second save updates the mark (here and in the cloud) instead of adding one.
     */
    suspend fun saveAttendance(records: List<AttendanceEntity>) {
        val now = System.currentTimeMillis()
        dao.upsertAll(
            records.map { r ->
                val old = dao.find(r.studentId, r.date)
                r.copy(id = old?.id ?: r.id, remoteId = r.remoteId ?: old?.remoteId, updatedAt = now)
            },
        )
    }
}
