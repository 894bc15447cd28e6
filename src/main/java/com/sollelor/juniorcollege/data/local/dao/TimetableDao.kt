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
     * Sorted by period_no, the same number findPeriod looks up.
     */
    @Query("SELECT * FROM timetable_periods ORDER BY period_no")
    fun observePeriods(): Flow<List<TimetablePeriodEntity>>

    @Query("SELECT * FROM timetable_periods WHERE period_no = :periodNo LIMIT 1")
    suspend fun findPeriod(periodNo: Int): TimetablePeriodEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertPeriod(entity: TimetablePeriodEntity)

    /**
     * Zero when no periods have been stored yet.
     */
    @Query("SELECT COUNT(*) FROM timetable_periods")
    suspend fun periodCount(): Int

    /**
     * Unfiltered, so it emits entries of every organization, class and section.
     */
    @Query("SELECT * FROM timetable_entries")
    fun observeEntries(): Flow<List<TimetableEntryEntity>>

    @Query(
        "SELECT * FROM timetable_entries WHERE organization_id = :orgId " +
            "AND class_id = :classId AND section_id = :sectionId"
    )
    /**
     * A group is the organization, class and section triple. Returns an empty list when none
     * match.
     */
    suspend fun entriesOfGroup(
        orgId: Long,
        classId: Long,
        sectionId: Long
    ): List<TimetableEntryEntity>

    @Query(
        "SELECT * FROM timetable_entries WHERE organization_id = :orgId " +
            "AND class_id = :classId AND section_id = :sectionId " +
            "AND day_of_week = :dayOfWeek AND period_id = :periodId LIMIT 1"
    )
    /**
     * Compares against period_id, not period_no. LIMIT 1 with no ORDER BY returns an unspecified
     * row if duplicates exist.
     */
    suspend fun findEntry(
        orgId: Long,
        classId: Long,
        sectionId: Long,
        dayOfWeek: Int,
        periodId: Int
    ): TimetableEntryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEntry(entity: TimetableEntryEntity)

    /**
     * REPLACE applies per row: each conflicting row is deleted and reinserted from the list,
     * within one Room transaction.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEntries(entries: List<TimetableEntryEntity>)

    @Query("SELECT * FROM lecture_plans")
    fun observePlans(): Flow<List<TimetablePlanEntity>>

    @Query(
        "SELECT * FROM lecture_plans WHERE organization_id = :orgId " +
            "AND class_id = :classId AND section_id = :sectionId"
    )
    suspend fun plansOfGroup(
        orgId: Long,
        classId: Long,
        sectionId: Long
    ): List<TimetablePlanEntity>

    @Query(
        "SELECT * FROM lecture_plans WHERE organization_id = :orgId " +
            "AND class_id = :classId AND section_id = :sectionId " +
            "AND subject = :subject LIMIT 1"
    )
    /**
     * Returns null when the group has no plan for that subject.
     */
    suspend fun findPlan(
        orgId: Long,
        classId: Long,
        sectionId: Long,
        subject: String
    ): TimetablePlanEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertPlan(entity: TimetablePlanEntity)

    @Query("SELECT * FROM substitutions")
    fun observeSubstitutions(): Flow<List<SubstitutionEntity>>

    /**
     * date is compared as text, so it must use exactly the stored format.
     */
    @Query(
        "SELECT * FROM substitutions WHERE date = :date AND period_no = :periodNo " +
            "AND organization_id = :orgId AND class_id = :classId AND section_id = :sectionId LIMIT 1"
    )
    suspend fun findSubstitution(
        date: String,
        periodNo: Int,
        orgId: Long,
        classId: Long,
        sectionId: Long
    ): SubstitutionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSubstitution(entity: SubstitutionEntity)

    // ---- sync bookkeeping ----
    @Query("SELECT COUNT(*) FROM lecture_plans WHERE updated_at > :since")
    suspend fun countPlansChangedSince(since: Long): Int

    /**
     * Counts only rows strictly newer than since, so a row stamped exactly at since is not
     * counted.
     */
    @Query("SELECT COUNT(*) FROM timetable_entries WHERE updated_at > :since")
    suspend fun countEntriesChangedSince(since: Long): Int

    @Query("SELECT COUNT(*) FROM substitutions WHERE updated_at > :since")
    suspend fun countSubstitutionsChangedSince(since: Long): Int

    @Query("SELECT * FROM lecture_plans ORDER BY updated_at DESC")
    suspend fun getAllPlansForSync(): List<TimetablePlanEntity>

    @Query("SELECT * FROM timetable_entries ORDER BY updated_at DESC")
    suspend fun getAllEntriesForSync(): List<TimetableEntryEntity>

    /**
     * Newest changes come first.
     */
    @Query("SELECT * FROM timetable_periods ORDER BY updated_at DESC")
    suspend fun getAllPeriodsForSync(): List<TimetablePeriodEntity>

    @Query("SELECT * FROM substitutions ORDER BY updated_at DESC")
    suspend fun getAllSubstitutionsForSync(): List<SubstitutionEntity>
}
