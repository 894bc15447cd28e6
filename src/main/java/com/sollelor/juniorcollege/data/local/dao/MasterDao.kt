/*
 * Reads each master list as a Room Flow, which emits again whenever its table changes, and writes
 * rows with @Upsert and @Delete. The lists are ordered in different ways: academic years by label
 * in descending text order, classes by id, and the rest by name, ignoring case. Only academic
 * years, courses and streams have delete methods here. Batches, classes, sections and the college
 * details can be upserted but not deleted through this interface.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.sollelor.juniorcollege.data.local.entity.AcademicYearEntity
import com.sollelor.juniorcollege.data.local.entity.BatchEntity
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.CollegeDetailsEntity
import com.sollelor.juniorcollege.data.local.entity.CourseEntity
import com.sollelor.juniorcollege.data.local.entity.SectionEntity
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import kotlinx.coroutines.flow.Flow

/**
 * Master lists (academic years, courses, streams, classes, batches, sections) and the college's
 * own details. The upserts insert a row with id 0 and update one with a known id.
 */
@Dao
interface MasterDao {
    /**
     * Labels are compared as text, character by character, not as numbers.
     */
    @Query("SELECT * FROM academic_years ORDER BY label DESC")
    fun observeAcademicYears(): Flow<List<AcademicYearEntity>>

    /**
     * NOCASE folds only ASCII letters, so "biology" and "Biology" sort next to each other.
     */
    @Query("SELECT * FROM courses ORDER BY name COLLATE NOCASE")
    fun observeCourses(): Flow<List<CourseEntity>>

    @Query("SELECT * FROM streams ORDER BY name COLLATE NOCASE")
    fun observeAllStreams(): Flow<List<StreamEntity>>

    @Query("SELECT * FROM college_classes ORDER BY id")
    fun observeClasses(): Flow<List<ClassEntity>>

    @Query("SELECT * FROM batches ORDER BY name COLLATE NOCASE")
    fun observeBatches(): Flow<List<BatchEntity>>

    @Query("SELECT * FROM sections ORDER BY name COLLATE NOCASE")
    fun observeSections(): Flow<List<SectionEntity>>

    /** Every staff row, deleted ones included, for the sync's id maps. */
    @Query("SELECT * FROM staff ORDER BY name COLLATE NOCASE")
    fun observeStaff(): Flow<List<StaffEntity>>

    /**
     * Emits null while the table is empty. The entity's id defaults to 1, so upserting it with
     * that default replaces the same single row.
     */
    @Query("SELECT * FROM college_details LIMIT 1")
    fun observeCollegeDetails(): Flow<CollegeDetailsEntity?>

    @Upsert suspend fun upsertAcademicYear(e: AcademicYearEntity)
    @Upsert suspend fun upsertCourse(e: CourseEntity)
    @Upsert suspend fun upsertStream(e: StreamEntity)
    @Upsert suspend fun upsertClass(e: ClassEntity)
    @Upsert suspend fun upsertBatch(e: BatchEntity)
    @Upsert suspend fun upsertSection(e: SectionEntity)
    @Upsert suspend fun upsertCollegeDetails(e: CollegeDetailsEntity)

    @Delete suspend fun deleteAcademicYear(e: AcademicYearEntity)
    @Delete suspend fun deleteCourse(e: CourseEntity)
    @Delete suspend fun deleteStream(e: StreamEntity)
}
