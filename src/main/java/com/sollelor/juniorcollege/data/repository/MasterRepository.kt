/*
 * Serves the master lists and the college details as Room flows, and sends every add through the
 * private add helper. Each add method takes the current names once, narrowed to the course for
 * streams, and passes them with a table name and an insert lambda. Each delete removes the row,
 * then tombstones its name under that same table name.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.MasterDao
import com.sollelor.juniorcollege.data.local.entity.AcademicYearEntity
import com.sollelor.juniorcollege.data.local.entity.BatchEntity
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.CollegeDetailsEntity
import com.sollelor.juniorcollege.data.local.entity.CourseEntity
import com.sollelor.juniorcollege.data.local.entity.SectionEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.util.MasterTombstones
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Master lists and the college's details. Adds trim the name and skip a blank one or one already
 * in the list (ignoring case); they return whether a row was added. A deleted master's name goes
 * into [tombstones] under its table name, and adding the name again takes it out.
 */
class MasterRepository(private val dao: MasterDao, private val tombstones: MasterTombstones) {

    /**
     * Only classes, streams, academic years and courses can be added here, and only academic
     * years, courses and streams can be deleted.
     */
    fun classes(): Flow<List<ClassEntity>> = dao.observeClasses()
    fun allStreams(): Flow<List<StreamEntity>> = dao.observeAllStreams()
    fun batches(): Flow<List<BatchEntity>> = dao.observeBatches()
    fun sections(): Flow<List<SectionEntity>> = dao.observeSections()
    fun academicYears(): Flow<List<AcademicYearEntity>> = dao.observeAcademicYears()
    fun courses(): Flow<List<CourseEntity>> = dao.observeCourses()
    fun collegeDetails(): Flow<CollegeDetailsEntity?> = dao.observeCollegeDetails()

    /**
     * first() takes the list as it stands at the call, so the duplicate check does not wait for
     * later emissions.
     */
    suspend fun addAcademicYear(label: String): Boolean =
        add("academic_years", label, dao.observeAcademicYears().first().map { it.label }) {
            dao.upsertAcademicYear(AcademicYearEntity(label = it))
        }

    suspend fun addClass(name: String): Boolean =
        add("college_classes", name, dao.observeClasses().first().map { it.name }) { dao.upsertClass(ClassEntity(name = it)) }

    suspend fun addCourse(name: String): Boolean =
        add("courses", name, dao.observeCourses().first().map { it.name }) { dao.upsertCourse(CourseEntity(name = it)) }

    /** A stream name need only be new within its course. */
    suspend fun addStream(name: String, courseId: Long): Boolean =
        add("streams", name, dao.observeAllStreams().first().filter { it.courseId == courseId }.map { it.name }) {
            // "Science" under course 1 and "Science" under course 2 are both accepted. The
            // tombstone cleared in add is keyed by name alone, so either add clears a "Science"
            // stream tombstone.
            dao.upsertStream(StreamEntity(name = it, courseId = courseId))
        }

    /**
     * The row is deleted first; if the delete throws, no tombstone is written.
     */
    suspend fun deleteAcademicYear(year: AcademicYearEntity) {
        dao.deleteAcademicYear(year)
        tombstones.add("academic_years", year.label)
    }

    suspend fun deleteCourse(course: CourseEntity) {
        dao.deleteCourse(course)
        tombstones.add("courses", course.name)
    }

    suspend fun deleteStream(stream: StreamEntity) {
        dao.deleteStream(stream)
        tombstones.add("streams", stream.name)
    }

    /**
     * Example: raw " Arts " trims to "Arts". With existing ["arts "], the trimmed, case-blind
     * compare matches, so add returns false without inserting or touching tombstones. A raw of
     * only spaces trims to empty and also returns false.
     */
    private suspend fun add(category: String, raw: String, existing: List<String>, insert: suspend (String) -> Unit): Boolean {
        val name = raw.trim()
        if (name.isEmpty() || existing.any { it.trim().equals(name, ignoreCase = true) }) return false
        insert(name)
        // This runs only after insert returns, so a failed insert leaves the name tombstoned.
        tombstones.remove(category, name)
        return true
    }
}
