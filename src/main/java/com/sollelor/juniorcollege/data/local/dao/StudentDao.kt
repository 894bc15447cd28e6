package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import kotlinx.coroutines.flow.Flow

/**
 * Students. Lists hide soft-deleted rows; the "ForSync" read and the id/admission-number lookups
 * return them too. Status filters take [com.sollelor.juniorcollege.data.local.entity.StudentStatus]
 * names, e.g. "ACTIVE"; a null filter matches every row.
 */
@Dao
interface StudentDao {
    @Insert
    suspend fun insert(student: StudentEntity): Long

    @Update
    suspend fun update(student: StudentEntity)

    /** Insert-or-update by id (sync pull). */
    @Upsert
    suspend fun upsert(student: StudentEntity)

    @Query("SELECT * FROM students WHERE id = :id")
    suspend fun getById(id: Long): StudentEntity?

    @Query("SELECT * FROM students WHERE id = :id")
    fun observeById(id: Long): Flow<StudentEntity?>

    /** A live row wins over a soft-deleted one with the same admission number. */
    @Query("SELECT * FROM students WHERE admissionNo = :admissionNo ORDER BY isDeleted LIMIT 1")
    suspend fun findByAdmissionNo(admissionNo: String): StudentEntity?

    /** Live students with this roll number in the class + stream (null matches null). */
    @Query("SELECT COUNT(*) FROM students WHERE isDeleted = 0 AND rollNo = :rollNo AND classId IS :classId AND streamId IS :streamId")
    suspend fun countRollNo(rollNo: String, classId: Long?, streamId: Long?): Int

    @Query("SELECT * FROM students WHERE isDeleted = 0 AND status = 'ACTIVE' ORDER BY studentName COLLATE NOCASE")
    fun observeAllActive(): Flow<List<StudentEntity>>

    /** Roll numbers sort by their number first, so "2" comes before "10". */
    @Query(
        "SELECT * FROM students WHERE isDeleted = 0" +
            " AND (:classId IS NULL OR classId = :classId) AND (:batchId IS NULL OR batchId = :batchId)" +
            " AND (:sectionId IS NULL OR sectionId = :sectionId) AND (:streamId IS NULL OR streamId = :streamId)" +
            " AND (:status IS NULL OR status = :status)" +
            " ORDER BY CAST(rollNo AS INTEGER), rollNo, studentName COLLATE NOCASE"
    )
    fun filter(classId: Long?, batchId: Long?, sectionId: Long?, streamId: Long?, status: String?): Flow<List<StudentEntity>>

    /** Name, father's name, admission/roll/PEN number or any phone containing [q]. */
    @Query(
        "SELECT * FROM students WHERE isDeleted = 0 AND (studentName LIKE '%' || :q || '%'" +
            " OR fatherName LIKE '%' || :q || '%' OR admissionNo LIKE '%' || :q || '%' OR rollNo = :q" +
            " OR penNo = :q OR mobileNo1 LIKE '%' || :q || '%' OR mobileNo2 LIKE '%' || :q || '%'" +
            " OR whatsappNo LIKE '%' || :q || '%') ORDER BY studentName COLLATE NOCASE LIMIT 100"
    )
    fun search(q: String): Flow<List<StudentEntity>>

    /** Active students born on [monthDay] ("MM-dd"); dob is stored yyyy-MM-dd. */
    @Query("SELECT * FROM students WHERE isDeleted = 0 AND status = 'ACTIVE' AND substr(dob, 6, 5) = :monthDay ORDER BY studentName COLLATE NOCASE")
    fun observeBirthdays(monthDay: String): Flow<List<StudentEntity>>

    @Query("SELECT COUNT(*) FROM students WHERE isDeleted = 0")
    fun observeCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM students WHERE isDeleted = 0 AND status = :status")
    fun observeCountByStatus(status: String): Flow<Int>

    /** Active students of one gender ("MALE", "FEMALE", "OTHER"). */
    @Query("SELECT COUNT(*) FROM students WHERE isDeleted = 0 AND status = 'ACTIVE' AND gender = :gender")
    fun observeActiveCountByGender(gender: String): Flow<Int>

    @Query("SELECT COUNT(*) FROM students WHERE isDeleted = 0 AND status = 'ACTIVE' AND classId = :classId AND (:streamId IS NULL OR streamId = :streamId)")
    suspend fun countActiveIn(classId: Long, streamId: Long?): Int

    /** Moves the active students of a class (and stream) up; a null [toBatch] keeps their batch. Returns the rows moved. */
    @Query(
        "UPDATE students SET classId = :toClass, batchId = COALESCE(:toBatch, batchId), updatedAt = :now" +
            " WHERE isDeleted = 0 AND status = 'ACTIVE' AND classId = :fromClass AND (:streamId IS NULL OR streamId = :streamId)"
    )
    suspend fun promote(fromClass: Long, streamId: Long?, toClass: Long, toBatch: Long?, now: Long): Int

    /** Active students of a class (and batch) become PASSED_OUT. Returns the rows changed. */
    @Query(
        "UPDATE students SET status = 'PASSED_OUT', updatedAt = :now" +
            " WHERE isDeleted = 0 AND status = 'ACTIVE' AND classId = :classId AND (:batchId IS NULL OR batchId = :batchId)"
    )
    suspend fun markPassedOut(classId: Long, batchId: Long?, now: Long): Int

    /** Live students marked [status] ("PRESENT"/"ABSENT") on [date], optionally in one class/stream. */
    @Query(
        "SELECT s.* FROM students s JOIN attendance a ON a.studentId = s.id" +
            " WHERE a.date = :date AND a.status = :status AND s.isDeleted = 0" +
            " AND (:classId IS NULL OR s.classId = :classId) AND (:streamId IS NULL OR s.streamId = :streamId)" +
            " ORDER BY CAST(s.rollNo AS INTEGER), s.rollNo, s.studentName COLLATE NOCASE"
    )
    fun studentsByAttendanceStatus(date: String, status: String, classId: Long?, streamId: Long?): Flow<List<StudentEntity>>

    /** One cell per active student: present/marked are 1 or 0 for [date]. */
    @Query(
        "SELECT s.classId AS classId, s.courseId AS courseId, s.streamId AS streamId, s.gender AS gender," +
            " CASE WHEN a.status = 'PRESENT' THEN 1 ELSE 0 END AS present," +
            " CASE WHEN a.id IS NULL THEN 0 ELSE 1 END AS marked" +
            " FROM students s LEFT JOIN attendance a ON a.studentId = s.id AND a.date = :date" +
            " WHERE s.isDeleted = 0 AND s.status = 'ACTIVE'"
    )
    suspend fun attendanceReportRows(date: String): List<AttendanceReportCell>

    // ---- recycle bin ----
    @Query("UPDATE students SET isDeleted = 1, updatedAt = :now WHERE id = :id")
    suspend fun softDelete(id: Long, now: Long)

    @Query("SELECT * FROM students WHERE isDeleted = 1 ORDER BY updatedAt DESC")
    fun observeDeleted(): Flow<List<StudentEntity>>

    @Query("DELETE FROM students WHERE id = :id")
    suspend fun deleteForever(id: Long)

    // ---- sync bookkeeping ----
    @Query("SELECT * FROM students")
    suspend fun getAllForSync(): List<StudentEntity>

    @Query("SELECT * FROM students WHERE remoteId = :remoteId LIMIT 1")
    suspend fun findByRemoteId(remoteId: String): StudentEntity?

    @Query("UPDATE students SET remoteId = :remoteId WHERE id = :id")
    suspend fun setRemoteId(id: Long, remoteId: String)

    @Query("SELECT COUNT(*) FROM students WHERE updatedAt > :since")
    suspend fun countChangedSince(since: Long): Int
}
