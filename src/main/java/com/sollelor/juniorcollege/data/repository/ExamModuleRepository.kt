/*
 * Wraps ExamModuleDao for subjects, student-subject links, exams, exam schedules and marks,
 * passing reads and observe calls straight through and adding rules on writes. Writes stamp
 * updatedAt with the current time, and deletions go through soft-delete calls or the isDeleted
 * flag rather than removing rows. Schedule and mark saves first look up the existing row and reuse
 * its id and remoteId, so a save updates that row instead of adding a second one. Changing a
 * student's subject set also notifies SubjectEdits through the held Context. Subject deletion,
 * exam deletion and mark entry are written to ActivityLog.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import com.sollelor.juniorcollege.data.local.dao.ExamModuleDao
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.ExamMarkEntity
import com.sollelor.juniorcollege.data.local.entity.ExamScheduleEntity
import com.sollelor.juniorcollege.data.local.entity.StudentSubjectEntity
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.util.ActivityLog
import com.sollelor.juniorcollege.util.SubjectEdits

/**
 * The Context is used here only to pass to SubjectEdits.markChanged.
 */
class ExamModuleRepository(private val dao: ExamModuleDao, private val context: Context) {
    fun observeSubjects() = dao.observeSubjects()
    fun observeSubjectsForStudent(studentId: Long) = dao.observeSubjectsForStudent(studentId)
    fun observeExams() = dao.observeExams()
    fun observeMarks(studentId: Long, examId: Long) = dao.observeMarks(studentId, examId)
    suspend fun getExam(id: Long) = dao.getExam(id)
    suspend fun getExamMarkLines(examId: Long) = dao.getExamMarkLines(examId)
    suspend fun getSubjects() = dao.getSubjects()
    suspend fun allStudentSubjects() = dao.getAllStudentSubjects()
    suspend fun studentIdsForSubject(subjectId: Long) = dao.studentIdsForSubject(subjectId)
    suspend fun marksForExamSubject(examId: Long, subjectId: Long) = dao.marksForExamSubject(examId, subjectId)
    suspend fun progressLines(studentId: Long) = dao.progressLines(studentId)
    fun observeLatestExamTotals() = dao.observeLatestExamTotals()
    /**
     * Collapses the student's links to a set, so a subject linked twice appears once.
     */
    suspend fun getStudentSubjectIds(studentId: Long): Set<Long> =
        dao.getStudentSubjects(studentId).map { it.subjectId }.toSet()

    suspend fun addSubject(name: String, stream: String, category: String, sortOrder: Int) {
        dao.upsertSubject(SubjectEntity(name = name, stream = stream, category = category, sortOrder = sortOrder))
    }

    /** Update a subject's details. */
    suspend fun updateSubject(subject: SubjectEntity) {
        // Only updatedAt is changed; all other fields are saved as the caller passed them.
        dao.upsertSubject(subject.copy(updatedAt = System.currentTimeMillis()))
    }

    suspend fun deleteSubject(id: Long) {
        // The log entry is written before the soft delete runs, not after it.
        ActivityLog.log("exams", "Subject deleted", "subject #$id")
        dao.softDeleteSubject(id, System.currentTimeMillis())
    }

    suspend fun setStudentSubjects(studentId: Long, subjectIds: Collection<Long>) {
        // Replaces the whole set: existing links are cleared first, so an empty subjectIds leaves
        // the student with no subjects.
        dao.clearStudentSubjects(studentId)
        // distinct() keeps a repeated id from being upserted twice.
        subjectIds.distinct().forEach { subjectId ->
            dao.upsertStudentSubject(StudentSubjectEntity(studentId = studentId, subjectId = subjectId))
        }
        // Called only after all links are written, so the change notice follows the finished
        // update.
        SubjectEdits.markChanged(context, studentId)
    }

    suspend fun addExam(name: String, examDate: String) {
        val now = System.currentTimeMillis()
        // Only name, date and timestamp are set, so the other exam fields keep the entity
        // defaults, and the DAO's return value is dropped.
        dao.addExam(ExamEntity(name = name, examDate = examDate, updatedAt = now))
    }

    suspend fun createExam(
        name: String,
        examDate: String,
        maxMarks: Double,
        classId: Long?,
        batchId: Long?,
        streamId: Long?,
        passPercent: Double,
        graceMarks: Double
    ): Long {
        val now = System.currentTimeMillis()
        // Out-of-range inputs fall back to defaults: maxMarks 0 becomes 100, passPercent -5
        // becomes 33, and graceMarks -1 becomes 0, while graceMarks 0 is kept. The DAO's result is
        // returned to the caller.
        return dao.addExam(
            ExamEntity(
                name = name.trim(),
                examDate = examDate.trim(),
                maxMarks = if (maxMarks > 0.0) maxMarks else 100.0,
                passPercent = if (passPercent > 0.0) passPercent else 33.0,
                graceMarks = if (graceMarks >= 0.0) graceMarks else 0.0,
                classId = classId,
                batchId = batchId,
                streamId = streamId,
                updatedAt = now
            )
        )
    }

    /**
     * Matches the trimmed name case-insensitively against non-deleted exams, so " Midterm " finds
     * "midterm". With no match it creates an exam with a blank date and returns the DAO's result.
     */
    suspend fun getOrCreateExam(name: String): Long =
        dao.getAllExamsForSync().firstOrNull { !it.isDeleted && it.name.equals(name.trim(), ignoreCase = true) }?.id
            ?: System.currentTimeMillis().let { now ->
                dao.addExam(
                    ExamEntity(
                        name = name.trim(),
                        examDate = "",
                        updatedAt = now
                    )
                )
            }

    /**
     * Applies the same trimming and fallbacks as createExam, so an edit cannot store a maxMarks or
     * passPercent of 0 or a negative grace value.
     */
    suspend fun updateExam(exam: ExamEntity) {
        dao.updateExam(
            exam.copy(
                name = exam.name.trim(),
                examDate = exam.examDate.trim(),
                maxMarks = if (exam.maxMarks > 0.0) exam.maxMarks else 100.0,
                passPercent = if (exam.passPercent > 0.0) exam.passPercent else 33.0,
                graceMarks = if (exam.graceMarks >= 0.0) exam.graceMarks else 0.0,
                updatedAt = System.currentTimeMillis()
            )
        )
    }

    /**
     * Soft-deletes first and logs afterwards, the reverse of deleteSubject.
     */
    suspend fun deleteExam(examId: Long) { dao.softDeleteExam(examId); ActivityLog.log("exams", "Exam deleted", "exam #$examId") }

    /** Lock/unlock a whole exam. */
    suspend fun setExamLocked(examId: Long, locked: Boolean) {
        // The current time is passed along with the flag so the DAO can record when the lock
        // changed.
        dao.setExamLocked(examId, locked, System.currentTimeMillis())
    }

    fun observeSchedule(examId: Long) = dao.observeScheduleForExam(examId)
    fun observeAllSchedule() = dao.observeAllSchedule()

    /**
     * Upsert or clear the exam date for one exam/stream/subject. A blank date soft-deletes the
     * existing entry.
     */
    suspend fun saveScheduleEntry(examId: Long, classId: Long?, streamId: Long, subjectId: Long, examDate: String) {
        // The lookup includes classId, so a class-specific row and a stream-wide row with a null
        // classId are kept apart.
        val existing = dao.findSchedule(examId, classId, streamId, subjectId)
        val now = System.currentTimeMillis()
        if (examDate.isNotBlank()) {
            dao.upsertSchedule(
                ExamScheduleEntity(
                    id = existing?.id ?: 0L,
                    examId = examId,
                    classId = classId,
                    streamId = streamId,
                    subjectId = subjectId,
                    examDate = examDate.trim(),
                    updatedAt = now,
                    isDeleted = false,
                    remoteId = existing?.remoteId
                )
            )
        } else if (existing != null) {
            // A blank date with no existing row does nothing.
            dao.softDeleteSchedule(existing.id, now)
        }
    }

    /** subjectId to date for one exam + stream, with class rows overriding stream defaults. */
    suspend fun scheduleDates(examId: Long, classId: Long?, streamId: Long): Map<Long, String> {
        // Map plus lets right-hand entries win. If the stream default gives subject 5 date D1 and
        // the class row gives D2, the result maps 5 to D2. With a null classId, both filters pick
        // the same rows.
        val rows = dao.scheduleFor(examId, streamId)
        return (rows.filter { it.classId == null }.associate { it.subjectId to it.examDate } +
            rows.filter { it.classId == classId }.associate { it.subjectId to it.examDate })
    }

    suspend fun saveMark(studentId: Long, examId: Long, subjectId: Long, marks: Double, maxMarks: Double, isAbsent: Boolean) {
        // The throttle key is scoped to one exam and subject, so entering marks for many students
        // shares one key.
        ActivityLog.log("exams", "Marks entered", "exam #$examId, subject #$subjectId", throttleKey = "marks-$examId-$subjectId")
        val existing = dao.findMark(studentId, examId, subjectId)
        // Reusing the existing id and remoteId updates the stored row. isDeleted = false restores
        // a mark that clearMark had blanked.
        dao.upsertMark(
            ExamMarkEntity(
                id = existing?.id ?: 0L,
                studentId = studentId,
                examId = examId,
                subjectId = subjectId,
                marks = marks,
                maxMarks = maxMarks,
                isAbsent = isAbsent,
                updatedAt = System.currentTimeMillis(),
                isDeleted = false,
                remoteId = existing?.remoteId
            )
        )
    }

    /** Clear an entered mark back to blank. Soft-delete with a fresh
     * timestamp so the removal syncs as a delete-by-update. A no-op when no mark exists. */
    suspend fun clearMark(studentId: Long, examId: Long, subjectId: Long) {
        val existing = dao.findMark(studentId, examId, subjectId) ?: return
        // Skipping an already-deleted mark leaves its timestamp unchanged.
        if (existing.isDeleted) return
        dao.upsertMark(existing.copy(isDeleted = true, updatedAt = System.currentTimeMillis()))
    }

    /**
     * Standard/stream-based subject defaults. Used only when the local subject table is empty.
     */
    suspend fun seedSubjectsIfEmpty() {
        // Seeds only when subjectCount is exactly zero. Seeded rows get updatedAt 0L, older than
        // anything written by the other methods, which use the current time.
        if (dao.subjectCount() > 0) return
        val scienceSubjects = listOf(
            Triple("MIL Odia", "MIL", 1),
            Triple("MIL Hindi", "MIL", 2),
            Triple("MIL Alternative English", "MIL", 3),
            Triple("English", "COMPULSORY", 4),
            Triple("Physics", "COMPULSORY", 5),
            Triple("Chemistry", "COMPULSORY", 6),
            Triple("Biology", "ELECTIVE", 7),
            Triple("Mathematics", "ELECTIVE", 8),
            Triple("Information Technology", "ELECTIVE", 9)
        )
        val commerceSubjects = listOf(
            Triple("MIL Odia", "MIL", 1),
            Triple("MIL Hindi", "MIL", 2),
            Triple("MIL Alternative English", "MIL", 3),
            Triple("English", "COMPULSORY", 4),
            Triple("FE/FMA", "COMPULSORY", 5),
            Triple("Accountancy", "COMPULSORY", 6),
            Triple("B.S.M", "COMPULSORY", 7),
            Triple("B.M.S", "COMPULSORY", 8)
        )
        // Each stream gets its own rows with sortOrder starting at 1, so shared names such as
        // English are stored once for SCIENCE and once for COMMERCE.
        scienceSubjects.forEach { (name, category, order) ->
            dao.upsertSubject(SubjectEntity(name = name, stream = "SCIENCE", category = category, sortOrder = order, updatedAt = 0L))
        }
        commerceSubjects.forEach { (name, category, order) ->
            dao.upsertSubject(SubjectEntity(name = name, stream = "COMMERCE", category = category, sortOrder = order, updatedAt = 0L))
        }
    }
}
