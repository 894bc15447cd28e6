package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.ExamMarkEntity
import com.sollelor.juniorcollege.data.local.entity.ExamScheduleEntity
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for exams, subjects, schedule, marks and student-subject links. The "ForSync" reads
 * return every row, soft-deleted ones included, so deletions can be uploaded. The UI flows filter
 * on isDeleted = 0.
 */
@Dao
interface ExamModuleDao {
    // ---- Exams ----
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addExam(exam: ExamEntity): Long

    /** Insert-or-replace (sync pull/merge). */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertExam(exam: ExamEntity): Long

    /**
     * id DESC breaks ties, so exams on the same date keep a stable order with the newest insert
     * first.
     */
    @Query("SELECT * FROM exams WHERE isDeleted = 0 ORDER BY examDate DESC, id DESC")
    fun observeExams(): Flow<List<ExamEntity>>

    /**
     * Returns null when no row has this id. Soft-deleted rows are still returned.
     */
    @Query("SELECT * FROM exams WHERE id = :id")
    suspend fun getExam(id: Long): ExamEntity?

    @Update
    suspend fun updateExam(exam: ExamEntity)

    /**
     * All rows, deleted or not, so soft deletes reach the server as well.
     */
    @Query("SELECT * FROM exams")
    suspend fun getAllExamsForSync(): List<ExamEntity>

    /**
     * Returns null when no local row carries this remoteId yet.
     */
    @Query("SELECT * FROM exams WHERE remoteId = :remoteId")
    suspend fun findExamByRemoteId(remoteId: String): ExamEntity?

    @Query("UPDATE exams SET remoteId = :remoteId WHERE id = :id")
    suspend fun setExamRemoteId(id: Long, remoteId: String)

    /**
     * The row is kept and flagged rather than removed, so the deletion can be uploaded. deletedAt
     * (stored as updatedAt) defaults to the current epoch milliseconds.
     */
    @Query("UPDATE exams SET isDeleted = 1, updatedAt = :deletedAt WHERE id = :id")
    suspend fun softDeleteExam(id: Long, deletedAt: Long = System.currentTimeMillis())

    /**
     * Locks/unlocks an exam. `updatedAt=:lockedAt` marks the row as changed so the lock state
     * gets uploaded.
     */
    @Query("UPDATE exams SET locked = :locked, updatedAt = :lockedAt WHERE id = :id")
    suspend fun setExamLocked(id: Long, locked: Boolean, lockedAt: Long)

    // ---- Subjects ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSubject(subject: SubjectEntity): Long

    /**
     * Only live subjects, sorted by name. Room re-emits whenever the subjects table changes.
     */
    @Query("SELECT * FROM subjects WHERE isDeleted = 0 ORDER BY name")
    fun observeSubjects(): Flow<List<SubjectEntity>>

    @Query("SELECT * FROM subjects WHERE isDeleted = 0 ORDER BY name")
    suspend fun getSubjects(): List<SubjectEntity>

    /**
     * Counts live subjects only, and gives 0 when there are none.
     */
    @Query("SELECT COUNT(*) FROM subjects WHERE isDeleted = 0")
    suspend fun subjectCount(): Int

    /**
     * Includes soft-deleted subjects so their deletion can be synced.
     */
    @Query("SELECT * FROM subjects")
    suspend fun getAllSubjectsForSync(): List<SubjectEntity>

    @Query("UPDATE subjects SET remoteId = :remoteId WHERE id = :id")
    suspend fun setSubjectRemoteId(id: Long, remoteId: String)

    @Query("SELECT * FROM subjects WHERE remoteId = :remoteId LIMIT 1")
    suspend fun findSubjectByRemoteId(remoteId: String): SubjectEntity?

    @Query("UPDATE subjects SET isDeleted = 1, updatedAt = :deletedAt WHERE id = :id")
    suspend fun softDeleteSubject(id: Long, deletedAt: Long)

    // ---- Schedule ----
    /**
     * REPLACE, not IGNORE: a row arriving with the same id replaces the local one instead of
     * being dropped.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSchedule(schedule: ExamScheduleEntity): Long

    /**
     * IS rather than = so that a null classId (stream-wide row) matches a row whose classId is
     * null, which = never does. Returns null when nothing matches.
     */
    @Query("SELECT * FROM exam_schedule WHERE examId = :examId AND classId IS :classId AND streamId = :streamId AND subjectId = :subjectId LIMIT 1")
    suspend fun findSchedule(examId: Long, classId: Long?, streamId: Long, subjectId: Long): com.sollelor.juniorcollege.data.local.entity.ExamScheduleEntity?

    @Query("SELECT * FROM exam_schedule WHERE remoteId = :remoteId")
    suspend fun findScheduleByRemoteId(remoteId: String): ExamScheduleEntity?

    @Query("SELECT * FROM exam_schedule")
    suspend fun getAllScheduleForSync(): List<ExamScheduleEntity>

    @Query("UPDATE exam_schedule SET remoteId = :remoteId WHERE id = :id")
    suspend fun setScheduleRemoteId(id: Long, remoteId: String)

    @Query("UPDATE exam_schedule SET isDeleted = 1, updatedAt = :deletedAt WHERE id = :id")
    suspend fun softDeleteSchedule(id: Long, deletedAt: Long)

    /**
     * Sorts on the id columns stored on the schedule row itself, without any join.
     */
    @Query("SELECT * FROM exam_schedule WHERE examId = :examId AND isDeleted = 0 ORDER BY subjectId, classId, streamId")
    fun observeScheduleForExam(examId: Long): Flow<List<ExamScheduleEntity>>

    /**
     * Returns live rows for one exam and stream, across all its classes and subjects.
     */
    @Query("SELECT * FROM exam_schedule WHERE examId = :examId AND streamId = :streamId AND isDeleted = 0")
    suspend fun scheduleFor(examId: Long, streamId: Long): List<ExamScheduleEntity>

    /**
     * Returns live schedule rows for every exam.
     */
    @Query("SELECT * FROM exam_schedule WHERE isDeleted = 0")
    fun observeAllSchedule(): Flow<List<ExamScheduleEntity>>

    // ---- Marks ----
    /** REPLACE for the same reason as [upsertSchedule] above, keyed on (exam, subject, student). */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMark(mark: ExamMarkEntity): Long

    /**
     * Because subjectId is non-null here, IS behaves the same as =.
     */
    @Query("SELECT * FROM exam_marks WHERE examId = :examId AND subjectId IS :subjectId AND studentId = :studentId LIMIT 1")
    suspend fun findMark(studentId: Long, examId: Long, subjectId: Long): com.sollelor.juniorcollege.data.local.entity.ExamMarkEntity?

    @Query("SELECT * FROM exam_marks WHERE remoteId = :remoteId")
    suspend fun findMarkByRemoteId(remoteId: String): ExamMarkEntity?

    @Query("SELECT * FROM exam_marks")
    suspend fun getAllMarksForSync(): List<ExamMarkEntity>

    @Query("UPDATE exam_marks SET remoteId = :remoteId WHERE id = :id")
    suspend fun setMarkRemoteId(id: Long, remoteId: String)

    /**
     * One student's live marks in one exam, every subject.
     */
    @Query("SELECT * FROM exam_marks WHERE studentId = :studentId AND examId = :examId AND isDeleted = 0")
    fun observeMarks(studentId: Long, examId: Long): Flow<List<ExamMarkEntity>>

    /** Raw mark lines for ranking (one subject). */
    @Query("SELECT * FROM exam_marks WHERE examId = :examId AND subjectId = :subjectId AND isDeleted = 0")
    suspend fun marksForExamSubject(examId: Long, subjectId: Long): List<ExamMarkEntity>

    /**
     * The inner join on exams drops marks of soft-deleted exams. The LEFT JOIN keeps lines with no
     * matching subject, and subjectName is then '' (order 0). The inner join on students drops any
     * mark whose student row is missing. Rows are ordered by exam date, then subject name.
     */
    @Query("""
        SELECT e.name AS examName, e.sortOrder AS examOrder, COALESCE(subj.name, '') AS subjectName,
               COALESCE(subj.sortOrder, 0) AS subjectOrder,
               m.marks AS marks, m.maxMarks AS maxMarks, m.isAbsent AS isAbsent
        FROM exam_marks m
        JOIN exams e ON e.id = m.examId AND e.isDeleted = 0
        LEFT JOIN subjects subj ON subj.id = m.subjectId
        JOIN students s ON s.id = m.studentId
        WHERE m.studentId = :studentId AND m.isDeleted = 0
        ORDER BY e.examDate, subj.name
    """)
    suspend fun progressLines(studentId: Long): List<ProgressLine>

    /**
     * Merge helpers for moving one student's mark lines from [fromId] to [toId].
     * (examId, subjectId, studentId) is unique, so where both students have a mark for the
     * same exam and subject, one side's row is dropped first so the move can't collide.
     */
    @Query("DELETE FROM exam_marks WHERE studentId = :fromId AND EXISTS (SELECT 1 FROM exam_marks other WHERE other.studentId = :toId AND other.examId = exam_marks.examId AND other.subjectId IS exam_marks.subjectId)")
    suspend fun dropOlderMarksOfCopy(fromId: Long, toId: Long)

    /**
     * Counterpart of dropOlderMarksOfCopy: this drops toId's clashing rows instead, so fromId's
     * marks survive the move. Run one of the two before moveMarks.
     */
    @Query("DELETE FROM exam_marks WHERE studentId = :toId AND EXISTS (SELECT 1 FROM exam_marks other WHERE other.studentId = :fromId AND other.examId = exam_marks.examId AND other.subjectId IS exam_marks.subjectId)")
    suspend fun dropOlderMarksOfKept(fromId: Long, toId: Long)

    /**
     * OR IGNORE skips any row that would still collide on the unique key, and that row stays with
     * fromId. A fresh updatedAt queues the reassigned rows for upload.
     */
    @Query("UPDATE OR IGNORE exam_marks SET studentId = :toId, updatedAt = (strftime('%s','now') * 1000) WHERE studentId = :fromId")
    suspend fun moveMarks(fromId: Long, toId: Long)

    /** Analytics lines for one exam. */
    @Query("SELECT m.studentId AS studentId, COALESCE(subj.name, '') AS subjectName,"
        + " m.marks AS marks, m.maxMarks AS maxMarks, m.isAbsent AS isAbsent"
        + " FROM exam_marks m"
        + " JOIN exams e ON e.id = m.examId AND e.isDeleted = 0"
        + " LEFT JOIN subjects subj ON subj.id = m.subjectId"
        + " JOIN students st ON st.id = m.studentId"
        + " WHERE m.examId = :examId AND m.isDeleted = 0 AND st.isDeleted = 0"
        + " ORDER BY e.examDate, st.rollNo")
    /**
     * Soft-deleted students are excluded. Rows are ordered by examDate, then rollNo.
     */
    suspend fun getExamMarkLines(examId: Long): List<ExamMarkLine>

    /** Ids of students who take this subject. */
    @Query("SELECT studentId FROM student_subjects WHERE subjectId = :subjectId")
    suspend fun studentIdsForSubject(subjectId: Long): List<Long>

    // ---- Merge helpers ----
    @Query("DELETE FROM student_subjects WHERE studentId = :fromId AND subjectId IN (SELECT subjectId FROM student_subjects WHERE studentId = :toId)")
    suspend fun dropStudentSubjectClashes(fromId: Long, toId: Long)

    /**
     * Run dropStudentSubjectClashes first. It removes fromId's links for subjects toId already
     * has, so the move leaves no duplicate (student, subject) pairs.
     */
    @Query("UPDATE student_subjects SET studentId = :toId WHERE studentId = :fromId")
    suspend fun moveStudentSubjects(fromId: Long, toId: Long)

    // Delete-then-move, as for dropOlderMarksOfCopy/moveMarks above, on the schedule's
    // unique (exam, subject, class, stream) key.
    @Query("DELETE FROM exam_schedule WHERE classId = :fromId AND EXISTS (SELECT 1 FROM exam_schedule other WHERE other.classId = :toId AND other.examId = exam_schedule.examId AND other.subjectId IS exam_schedule.subjectId AND other.streamId = exam_schedule.streamId)")
    suspend fun dropOlderScheduleOfCopy(fromId: Long, toId: Long)

    /**
     * Counterpart of dropOlderScheduleOfCopy: this drops toId's clashing rows, so fromId's
     * schedule survives the move.
     */
    @Query("DELETE FROM exam_schedule WHERE classId = :toId AND EXISTS (SELECT 1 FROM exam_schedule other WHERE other.classId = :fromId AND other.examId = exam_schedule.examId AND other.subjectId IS exam_schedule.subjectId AND other.streamId = exam_schedule.streamId)")
    suspend fun dropOlderScheduleOfKept(fromId: Long, toId: Long)

    /**
     * This is a plain UPDATE with no OR IGNORE. If neither drop ran first, a clash on the unique
     * key fails the whole statement.
     */
    @Query("UPDATE exam_schedule SET classId = :toId, updatedAt = (strftime('%s','now') * 1000) WHERE classId = :fromId")
    suspend fun moveSchedule(fromId: Long, toId: Long)

    @Query("SELECT * FROM student_subjects WHERE studentId = :studentId")
    suspend fun getStudentSubjects(studentId: Long): List<com.sollelor.juniorcollege.data.local.entity.StudentSubjectEntity>

    /**
     * The student's subjects; the inner join hides links to soft-deleted subjects.
     */
    @Query("""
        SELECT s.*
        FROM student_subjects ss
        JOIN subjects s ON s.id = ss.subjectId AND s.isDeleted = 0
        WHERE ss.studentId = :studentId
        ORDER BY s.name
    """)
    fun observeSubjectsForStudent(studentId: Long): Flow<List<SubjectEntity>>

    /**
     * Returns null when the student is not linked to this subject.
     */
    @Query("SELECT * FROM student_subjects WHERE studentId = :studentId AND subjectId = :subjectId LIMIT 1")
    suspend fun findStudentSubject(studentId: Long, subjectId: Long): com.sollelor.juniorcollege.data.local.entity.StudentSubjectEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertStudentSubject(studentSubject: com.sollelor.juniorcollege.data.local.entity.StudentSubjectEntity): Long

    @Query("SELECT * FROM student_subjects")
    suspend fun getAllStudentSubjects(): List<com.sollelor.juniorcollege.data.local.entity.StudentSubjectEntity>

    @Query("UPDATE student_subjects SET remoteId = :remoteId WHERE id = :id")
    suspend fun setStudentSubjectRemoteId(id: Long, remoteId: String)

    @Query("DELETE FROM student_subjects WHERE id = :id")
    suspend fun deleteStudentSubject(id: Long)

    /**
     * Hard delete: the link rows are removed outright, not flagged as deleted.
     */
    @Query("DELETE FROM student_subjects WHERE studentId = :studentId")
    suspend fun clearStudentSubjects(studentId: Long)

    // Per-student totals for the latest finalised (locked) exam.
    @Query("SELECT m.studentId AS student_id, SUM(m.maxMarks) AS max_marks, SUM(m.marks) AS obtained"
        + " FROM exam_marks m JOIN exams e ON e.id = m.examId AND e.isDeleted = 0"
        + " WHERE e.locked = 1 AND m.isDeleted = 0"
        + " AND e.examDate = (SELECT MAX(examDate) FROM exams WHERE isDeleted = 0 AND locked = 1)"
        + " GROUP BY e.id, m.studentId")
    /**
     * "Latest" means MAX(examDate) among live, locked exams. Two locked exams on that same date
     * both appear, each grouped per student. obtained sums marks and max_marks sums maxMarks, e.g.
     * 40/50 and 30/50 give obtained 70, max 100. The list is empty when no exam is locked.
     */
    fun observeLatestExamTotals(): Flow<List<StudentExamTotal>>
}
