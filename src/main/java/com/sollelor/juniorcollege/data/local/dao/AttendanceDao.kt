package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import kotlinx.coroutines.flow.Flow

/**
 * Daily student attendance, one row per student and date (yyyy-MM-dd, so text ranges sort by
 * date). "Present" is status PRESENT; every other status counts as absent.
 */
@Dao
interface AttendanceDao {
    /** REPLACE: a second mark for the same student and date takes the place of the first. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: AttendanceEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(rows: List<AttendanceEntity>)

    @Query("SELECT * FROM attendance WHERE studentId = :studentId AND date = :date LIMIT 1")
    suspend fun find(studentId: Long, date: String): AttendanceEntity?

    @Query("SELECT * FROM attendance WHERE date = :date")
    fun observeForDate(date: String): Flow<List<AttendanceEntity>>

    /** Inclusive at both ends. */
    @Query("SELECT * FROM attendance WHERE date BETWEEN :from AND :to ORDER BY date")
    fun observeForDateRange(from: String, to: String): Flow<List<AttendanceEntity>>

    @Query("SELECT * FROM attendance WHERE studentId = :studentId ORDER BY date DESC")
    fun observeHistoryForStudent(studentId: Long): Flow<List<AttendanceEntity>>

    /** Marked days and present days per student, over all dates. */
    @Query(
        "SELECT studentId AS student_id, COUNT(*) AS total," +
            " SUM(CASE WHEN status = 'PRESENT' THEN 1 ELSE 0 END) AS present" +
            " FROM attendance GROUP BY studentId"
    )
    fun observeAggregateByStudent(): Flow<List<StudentAttendanceAgg>>

    /** As [observeAggregateByStudent], over [from]..[to] inclusive. */
    @Query(
        "SELECT studentId AS student_id, COUNT(*) AS total," +
            " SUM(CASE WHEN status = 'PRESENT' THEN 1 ELSE 0 END) AS present" +
            " FROM attendance WHERE date BETWEEN :from AND :to GROUP BY studentId"
    )
    suspend fun aggregateByStudentForRange(from: String, to: String): List<StudentAttendanceAgg>

    /** Days on which any attendance was taken, up to and including [date]. */
    @Query("SELECT COUNT(DISTINCT date) FROM attendance WHERE date <= :date")
    suspend fun workingDaysUpTo(date: String): Int

    @Query("SELECT COUNT(*) FROM attendance WHERE studentId = :studentId AND status = 'PRESENT' AND date <= :date")
    suspend fun presentDaysUpTo(studentId: Long, date: String): Int

    @Query("SELECT COUNT(*) FROM attendance WHERE date = :date")
    fun observeTotalForDate(date: String): Flow<Int>

    @Query("SELECT COUNT(*) FROM attendance WHERE date = :date AND status = 'PRESENT'")
    fun observePresentForDate(date: String): Flow<Int>

    @Query("SELECT COUNT(*) FROM attendance WHERE date = :date AND status != 'PRESENT'")
    fun observeAbsentForDate(date: String): Flow<Int>

    // ---- sync bookkeeping ----
    @Query("SELECT * FROM attendance")
    suspend fun getAllForSync(): List<AttendanceEntity>

    @Query("SELECT * FROM attendance WHERE remoteId = :remoteId LIMIT 1")
    suspend fun findByRemoteId(remoteId: String): AttendanceEntity?

    @Query("UPDATE attendance SET remoteId = :remoteId WHERE id = :id")
    suspend fun setRemoteId(id: Long, remoteId: String)

    @Query("SELECT COUNT(*) FROM attendance WHERE updatedAt > :since")
    suspend fun countChangedSince(since: Long): Int
}
