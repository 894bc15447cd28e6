/*
 * Imports student marks from a CSV document chosen by URI, and writes a sample template with the
 * same headers. importMarks reads the rows and maps header names to column indexes. For each data
 * row it finds the student by admission number, gets Science or Commerce from the student's stream
 * name, matches the subject within that stream and checks the marks. It then resolves the exam
 * once per distinct name and saves the mark through ExamModuleRepository. A row that fails a check
 * adds an error with its row number, and the import goes on with the next row.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import android.net.Uri
import com.opencsv.CSVWriter
import com.sollelor.juniorcollege.data.local.dao.MasterDao
import com.sollelor.juniorcollege.data.local.dao.StudentDao
import java.io.OutputStreamWriter
import kotlinx.coroutines.flow.first

class MarksCsvRepository(
    private val context: Context,
    private val studentDao: StudentDao,
    private val masterDao: MasterDao,
    private val examModuleRepository: ExamModuleRepository,
) {
    // AdmissionNo identifies the student directly; ExamName/Subject are given by name.
    private val headers = arrayOf("AdmissionNo", "ExamName", "Subject", "Marks", "MaxMarks", "Absent")

    /**
     * If the content resolver gives no stream, nothing is written and no error is raised;
     * otherwise the header row is followed by one scored row and one absent row with Marks left
     * empty.
     */
    suspend fun writeTemplate(uri: Uri) {
        context.contentResolver.openOutputStream(uri)?.use { stream ->
            CSVWriter(OutputStreamWriter(stream)).use { writer ->
                writer.writeNext(headers)
                writer.writeNext(arrayOf("2025001", "Annual Exam 2026", "Physics", "72", "100", ""))
                writer.writeNext(arrayOf("2025001", "Annual Exam 2026", "Chemistry", "", "100", "yes"))
            }
        }
    }

    suspend fun importMarks(uri: Uri): CsvImportSummary {
        val errors = mutableListOf<CsvRowError>()
        var total = 0
        var imported = 0

        // Subjects are loaded once before the loop, so each row's subject match is an in-memory
        // search.
        val allSubjects = examModuleRepository.getSubjects()
        // Stream id -> name, used to tell whether a student is in Science or Commerce.
        val streamNameById = masterDao.observeAllStreams().first().associate { it.id to it.name }
        // ExamName -> examId, resolved (and auto-created) once per distinct name.
        val examIdByName = HashMap<String, Long>()

        context.contentResolver.openInputStream(uri)?.use { stream ->
            val rows = readDelimitedRows(stream)
            // Returning here from inside use still closes the input stream.
            if (rows.isEmpty()) {
                return CsvImportSummary(0, 0, 0, emptyList())
            }
            val headerIndex = headerColumns(rows.first())
            // Returns an empty string when the header has no such column or the row is shorter
            // than the header, so a missing optional column falls back to the defaults below.
            fun cell(row: Array<String>, name: String): String {
                val idx = headerIndex[name] ?: return ""
                return if (idx in row.indices) row[idx] else ""
            }

            // Index 0 is the header row, so data starts at 1.
            for (i in 1 until rows.size) {
                val row = rows[i]
                // Fully blank rows are skipped and not counted in total.
                if (row.all { it.isBlank() }) continue
                total += 1
                // Reported numbers are 1-based and include the header, so index 1 is reported as
                // row 2.
                val rowNum = i + 1
                val admissionNo = cell(row, "admissionno").trim()
                val examName = cell(row, "examname").trim()
                val subjectName = cell(row, "subject").trim()

                if (admissionNo.isBlank() || examName.isBlank() || subjectName.isBlank()) {
                    errors += CsvRowError(rowNum, "AdmissionNo, ExamName and Subject are required")
                    continue
                }

                val student = studentDao.findByAdmissionNo(admissionNo)
                if (student == null) {
                    errors += CsvRowError(rowNum, "No student with AdmissionNo \"$admissionNo\"")
                    continue
                }

                // A student with no streamId or an unknown id gets an empty name and is rejected;
                // a name containing both words maps to SCIENCE because it is tested first.
                val streamName = student.streamId?.let { streamNameById[it] }.orEmpty().lowercase()
                val stream = when {
                    "science" in streamName -> "SCIENCE"
                    "commerce" in streamName -> "COMMERCE"
                    else -> null
                }
                if (stream == null) {
                    errors += CsvRowError(rowNum, "Student's Stream is not Science/Commerce")
                    continue
                }

                val subject = allSubjects.find {
                    it.stream == stream && it.name.equals(subjectName, ignoreCase = true)
                }
                if (subject == null) {
                    errors += CsvRowError(rowNum, "No $stream subject named \"$subjectName\"")
                    continue
                }

                // Blank or any other value means present.
                val absent = cell(row, "absent").trim().lowercase() in setOf("yes", "y", "true", "1")
                // Unlike Marks, a blank or non-numeric MaxMarks falls back to 100.0 without an
                // error.
                val maxMarks = cell(row, "maxmarks").trim().toDoubleOrNull() ?: 100.0
                val marks = if (absent) 0.0 else cell(row, "marks").trim().toDoubleOrNull()

                if (!absent && marks == null) {
                    errors += CsvRowError(rowNum, "Marks is not a number")
                    continue
                }
                // Reached only with non-null marks for present rows, since the previous check
                // skips the rest; for example Marks 105 with MaxMarks 100 is rejected.
                if (!absent && marks!! > maxMarks) {
                    errors += CsvRowError(rowNum, "Marks ($marks) exceed MaxMarks ($maxMarks)")
                    continue
                }

                // Names are keyed in lowercase, so "Annual Exam" and "annual exam" share one exam,
                // resolved from the first spelling seen.
                val examId = examIdByName.getOrPut(examName.lowercase()) {
                    examModuleRepository.getOrCreateExam(examName)
                }

                examModuleRepository.saveMark(
                    student.id,
                    examId,
                    subject.id,
                    if (absent) 0.0 else marks!!,
                    maxMarks,
                    absent,
                )
                // Every counted row either gets here or adds exactly one error, so total equals
                // imported plus errors.size.
                imported += 1
            }
        }

        // If openInputStream returns null, this gives an all-zero summary.
        return CsvImportSummary(
            total,
            imported,
            errors.size,
            errors,
        )
    }

}
