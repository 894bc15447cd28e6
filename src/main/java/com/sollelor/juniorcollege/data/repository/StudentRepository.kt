package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.AttendanceReportCell
import com.sollelor.juniorcollege.data.local.dao.StudentDao
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import com.sollelor.juniorcollege.ui.screens.students.StudentListFilters
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow

/**
 * Students on the rolls. Lists leave out soft-deleted rows. Status filters take
 * [StudentStatus] names ("ACTIVE", "PASSED_OUT"); a null filter matches every row.
 */
class StudentRepository(private val dao: StudentDao) {

    fun observeAllActive(): Flow<List<StudentEntity>> = dao.observeAllActive()

    fun filter(classId: Long?, batchId: Long?, sectionId: Long?, streamId: Long?, status: String?): Flow<List<StudentEntity>> =
        dao.filter(classId, batchId, sectionId, streamId, status)

    /** The student list: one status (null = all) within the list's class/stream/batch filters (null = none). */
    fun filterForList(status: String?, filters: StudentListFilters?): Flow<List<StudentEntity>> =
        dao.filter(filters?.classId, filters?.batchId, null, filters?.streamId, status)

    suspend fun getById(id: Long): StudentEntity? = dao.getById(id)

    fun observeById(id: Long): Flow<StudentEntity?> = dao.observeById(id)

    suspend fun addStudent(student: StudentEntity): Long = dao.insert(student)

    /** Stamps updatedAt, so the sync sees the change. */
    suspend fun updateStudent(student: StudentEntity) {
        dao.update(student.copy(updatedAt = System.currentTimeMillis()))
    }

    /** Counts students in the recycle bin too, so restoring one can never make a duplicate. */
    suspend fun isAdmissionNoTaken(admissionNo: String): Boolean = dao.findByAdmissionNo(admissionNo) != null

    /** Roll numbers are unique within a class + stream. */
    suspend fun isRollNoTaken(rollNo: String, classId: Long?, streamId: Long?): Boolean =
        dao.countRollNo(rollNo, classId, streamId) > 0

    /** Today's date is read when this is called. */
    fun birthdaysToday(): Flow<List<StudentEntity>> =
        dao.observeBirthdays(SimpleDateFormat("MM-dd", Locale.US).format(Date()))

    fun search(q: String): Flow<List<StudentEntity>> = dao.search(q.trim())

    fun totalCount(): Flow<Int> = dao.observeCount()
    fun activeCount(): Flow<Int> = dao.observeCountByStatus(StudentStatus.ACTIVE.name)
    fun inactiveCount(): Flow<Int> = dao.observeCountByStatus(StudentStatus.INACTIVE.name)
    fun boysCount(): Flow<Int> = dao.observeActiveCountByGender(Gender.MALE.name)
    fun girlsCount(): Flow<Int> = dao.observeActiveCountByGender(Gender.FEMALE.name)

    suspend fun countActiveIn(classId: Long, streamId: Long?): Int = dao.countActiveIn(classId, streamId)

    /** Moves a class's active students (one stream, or all when null) to [toClass]; a null [toBatch] keeps their batch. Returns how many moved. */
    suspend fun promote(fromClass: Long, streamId: Long?, toClass: Long, toBatch: Long?): Int =
        dao.promote(fromClass, streamId, toClass, toBatch, System.currentTimeMillis())

    /** Returns how many active students of the class (and batch, when given) became PASSED_OUT. */
    suspend fun markPassedOut(classId: Long, batchId: Long?): Int =
        dao.markPassedOut(classId, batchId, System.currentTimeMillis())

    fun studentsByAttendanceStatus(date: String, status: String, classId: Long?, streamId: Long?): Flow<List<StudentEntity>> =
        dao.studentsByAttendanceStatus(date, status, classId, streamId)

    suspend fun attendanceReportRows(date: String): List<AttendanceReportCell> = dao.attendanceReportRows(date)
}
