/*
 * Room access for four timetable tables: numbered periods, per-group entries keyed by day and
 * period, per-group subject plans, and dated substitutions. Flow methods feed live screens, and
 * suspend lookups fetch single rows before they are edited and written back through REPLACE
 * inserts. Each group query filters on the class, stream and section ids together. Sync methods
 * count rows changed after a timestamp and list each table newest first.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePlanEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TimetableDao {

    /**
     * Sorted by number, the same number findPeriod looks up.
     */
    @Query("SELECT * FROM timetable_periods ORDER BY number")
    fun observePeriods(): Flow<List<TimetablePeriodEntity>>

    /**
     * Returns null when no period carries the number. Without ORDER BY, duplicate numbers would
     * yield an arbitrary one.
     */
    @Query("SELECT * FROM timetable_periods WHERE number = :periodNo LIMIT 1")
    suspend fun findPeriod(periodNo: Int): TimetablePeriodEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertPeriod(entity: TimetablePeriodEntity)

    /**
     * Counts every period row, so zero means no periods are defined yet.
     */
    @Query("SELECT COUNT(*) FROM timetable_periods")
    suspend fun periodCount(): Int

    /**
     * Unfiltered, so it emits entries of every class, stream and section.
     */
    @Query("SELECT * FROM timetable_entries")
    fun observeEntries(): Flow<List<TimetableEntryEntity>>

    /**
     * Rows come back in no set order because there is no ORDER BY. Callers needing day or period
     * order must sort them.
     */
    @Query(
        "SELECT * FROM timetable_entries WHERE classId = :classId " +
            "AND streamId = :streamId AND sectionId = :sectionId"
    )
    /**
     * A group is the class, stream and section triple. Returns an empty list when none
     * match.
     */
    suspend fun entriesOfGroup(
        classId: Long,
        streamId: Long,
        sectionId: Long
    ): List<TimetableEntryEntity>

    /**
     * Returns null when the slot is empty, for example day 2, period 3 with no row for that group.
     */
    @Query(
        "SELECT * FROM timetable_entries WHERE classId = :classId " +
            "AND streamId = :streamId AND sectionId = :sectionId " +
            "AND day = :day AND period = :period LIMIT 1"
    )
    /**
     * The unique index on these five columns allows at most one matching row.
     */
    suspend fun findEntry(
        classId: Long,
        streamId: Long,
        sectionId: Long,
        day: Int,
        period: Int
    ): TimetableEntryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEntry(entity: TimetableEntryEntity)

    /**
     * Room inserts the whole list in one transaction under REPLACE, so each entry that collides on
     * a key replaces the old row. An empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEntries(entries: List<TimetableEntryEntity>)

    /**
     * Unfiltered and unordered, it emits the plans of all groups whenever the table changes.
     */
    @Query("SELECT * FROM timetable_plan")
    fun observePlans(): Flow<List<TimetablePlanEntity>>

    @Query(
        "SELECT * FROM timetable_plan WHERE classId = :classId " +
            "AND streamId = :streamId AND sectionId = :sectionId"
    )
    /**
     * Returns every plan row of the group, or an empty list when it has none.
     */
    suspend fun plansOfGroup(
        classId: Long,
        streamId: Long,
        sectionId: Long
    ): List<TimetablePlanEntity>

    @Query(
        "SELECT * FROM timetable_plan WHERE classId = :classId " +
            "AND streamId = :streamId AND sectionId = :sectionId " +
            "AND subject = :subject LIMIT 1"
    )
    /**
     * Returns null when the group has no plan for the subject.
     */
    suspend fun findPlan(
        classId: Long,
        streamId: Long,
        sectionId: Long,
        subject: String
    ): TimetablePlanEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertPlan(entity: TimetablePlanEntity)

    /**
     * Emits substitutions for all dates and groups, with no filter or order.
     */
    @Query("SELECT * FROM substitutions")
    fun observeSubstitutions(): Flow<List<SubstitutionEntity>>

    @Query(
        "SELECT * FROM substitutions WHERE date = :date AND period = :period " +
            "AND classId = :classId AND streamId = :streamId AND sectionId = :sectionId LIMIT 1"
    )
    /**
     * The date is compared as exact text, so the caller must pass it in the same format it was
     * stored in. Returns null when no substitution covers that slot.
     */
    suspend fun findSubstitution(
        date: String,
        period: Int,
        classId: Long,
        streamId: Long,
        sectionId: Long
    ): SubstitutionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSubstitution(entity: SubstitutionEntity)

    // ---- sync bookkeeping ----
    @Query("SELECT COUNT(*) FROM timetable_plan WHERE updatedAt > :since")
    suspend fun countPlansChangedSince(since: Long): Int

    /**
     * The comparison is strict, so a row whose updatedAt equals since is not counted.
     */
    @Query("SELECT COUNT(*) FROM timetable_entries WHERE updatedAt > :since")
    suspend fun countEntriesChangedSince(since: Long): Int

    /**
     * Passing 0 counts every row with a positive updatedAt.
     */
    @Query("SELECT COUNT(*) FROM substitutions WHERE updatedAt > :since")
    suspend fun countSubstitutionsChangedSince(since: Long): Int

    /**
     * Newest first, so the first element holds the largest updatedAt.
     */
    @Query("SELECT * FROM timetable_plan ORDER BY updatedAt DESC")
    suspend fun getAllPlansForSync(): List<TimetablePlanEntity>

    /**
     * Lists entries of every group, newest change first.
     */
    @Query("SELECT * FROM timetable_entries ORDER BY updatedAt DESC")
    suspend fun getAllEntriesForSync(): List<TimetableEntryEntity>

    /**
     * Unlike observePeriods, this orders periods by change time, not by number.
     */
    @Query("SELECT * FROM timetable_periods ORDER BY updatedAt DESC")
    suspend fun getAllPeriodsForSync(): List<TimetablePeriodEntity>

    /**
     * Lists substitutions of every date, newest change first.
     */
    @Query("SELECT * FROM substitutions ORDER BY updatedAt DESC")
    suspend fun getAllSubstitutionsForSync(): List<SubstitutionEntity>
}
