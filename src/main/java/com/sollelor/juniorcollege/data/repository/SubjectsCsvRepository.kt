/*
 * Writes a sample Student Subjects sheet and imports filled-in sheets, assigning subjects only to
 * students that already exist. Import loads the subject list and a stream id-to-name map once,
 * then handles each row on its own: find the student, work out the stream from the student record,
 * match subject names within that stream, and pass the combined subject ids to setStudentSubjects.
 * A bad row adds one error and moves on to the next row.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import android.net.Uri
import com.opencsv.CSVWriter
import com.sollelor.juniorcollege.data.local.dao.MasterDao
import com.sollelor.juniorcollege.data.local.dao.StudentDao
import kotlinx.coroutines.flow.first
import java.io.OutputStreamWriter

/**
 * CSV import/export for the **Student Subjects** sheet. Each row puts one student
 * into a subject combination:
 *   AdmissionNo, RollNo, StudentName, MIL, Elective1, Elective2
 * Stream is taken from the student record itself.
 */
class SubjectsCsvRepository(
    private val context: Context,
    private val studentDao: StudentDao,
    private val masterDao: MasterDao,
    private val examModuleRepository: ExamModuleRepository,
) {
    /**
     * Import finds columns through the file's own header row, not through this array.
     */
    private val headers = arrayOf("AdmissionNo", "RollNo", "StudentName", "MIL", "Elective1", "Elective2")

    suspend fun writeTemplate(uri: Uri) {
        // If the resolver returns no stream, the method writes nothing and reports no error.
        context.contentResolver.openOutputStream(uri)?.use { out ->
            CSVWriter(OutputStreamWriter(out)).use { w ->
                w.writeNext(headers)
                w.writeNext(arrayOf("2025001", "IS25-001", "Science sample (delete)", "MIL Odia", "Biology", "Mathematics"))
                // The Commerce sample leaves the electives empty because import reads electives
                // only for Science students.
                w.writeNext(arrayOf("2025050", "IC25-001", "Commerce sample (delete)", "MIL Hindi", "", ""))
            }
        }
    }

    suspend fun importSubjects(uri: Uri): CsvImportSummary {
        val errors = mutableListOf<CsvRowError>()
        var total = 0
        var ok = 0

        val allSubjects = examModuleRepository.getSubjects()
        // first() takes one snapshot of the streams, so the import does not keep observing the
        // flow.
        val streamsById = masterDao.observeAllStreams().first().associate { it.id to it.name }

        context.contentResolver.openInputStream(uri)?.use { input ->
            val rows = readDelimitedRows(input)
            // An empty file returns an all-zero summary. The early return still closes the input
            // through use.
            if (rows.isEmpty()) return CsvImportSummary(0, 0, 0, emptyList())
            val colByKey = headerColumns(rows[0])

            rows.drop(1).forEachIndexed { idx, row ->
                if (row.all { it.isBlank() }) return@forEachIndexed
                // rowNum is the row's number in the sheet, counting the header as row 1. For
                // example, idx 0 becomes row 2.
                total++
                val rowNum = idx + 2

                // A column missing from the header, or a short row, gives an empty string.
                fun cell(key: String) = colByKey[key]?.let { row.getOrElse(it) { "" } } ?: ""
                val admissionNo = cell("admissionno").trim()
                if (admissionNo.isBlank()) {
                    errors += CsvRowError(rowNum, "Missing AdmissionNo"); return@forEachIndexed
                }
                // Match ONLY a real student by Admission No — never create a dummy.
                val student = studentDao.findByAdmissionNo(admissionNo)
                if (student == null) {
                    errors += CsvRowError(rowNum, "No student with AdmissionNo \"$admissionNo\"")
                    return@forEachIndexed
                }

                // Stream comes from the student record.
                val streamRaw = student.streamId?.let { streamsById[it] } ?: ""
                // The match is a case-insensitive substring check, tested for science before
                // commerce. For example, "Science (Regular)" maps to SCIENCE.
                val stream = when {
                    streamRaw.lowercase().contains("science") -> "SCIENCE"
                    streamRaw.lowercase().contains("commerce") -> "COMMERCE"
                    else -> null
                }
                if (stream == null) {
                    errors += CsvRowError(rowNum, "Student's Stream is not Science/Commerce")
                    return@forEachIndexed
                }
                // Resolve masters by name within the student's (deduped) stream.
                val pool = allSubjects.filter { it.stream == stream }
                    .distinctBy { it.category to it.name.trim().lowercase() }
                fun find(cat: String, name: String?) = pool.firstOrNull {
                    it.category == cat && it.name.equals(name?.trim().orEmpty(), ignoreCase = true)
                }

                val mil = find("MIL", cell("mil"))
                if (mil == null) {
                    errors += CsvRowError(rowNum, "Unknown MIL \"${cell("mil")}\""); return@forEachIndexed
                }
                // Every compulsory subject of the stream is added, whatever the row contains.
                val compulsory = pool.filter { it.category == "COMPULSORY" }.map { it.id }
                val ids = mutableListOf<Long>()
                if (stream == "SCIENCE") {
                    val e1 = find("ELECTIVE", cell("elective1"))
                    val e2 = find("ELECTIVE", cell("elective2"))
                    if (e1 == null || e2 == null) {
                        errors += CsvRowError(rowNum, "Science needs 2 valid electives (Biology / Mathematics / Information Technology)")
                        return@forEachIndexed
                    }
                    // Two cells naming the same elective, even with different case, resolve to the
                    // same id.
                    if (e1.id == e2.id) {
                        errors += CsvRowError(rowNum, "Elective1 and Elective2 are the same")
                        return@forEachIndexed
                    }
                    ids += listOf(e1.id, e2.id)
                }
                // A Commerce student gets only the MIL and compulsory subjects.
                examModuleRepository.setStudentSubjects(student.id, listOf(mil.id) + compulsory + ids)
                ok++
            }
        }
        // Each counted row either raises ok or adds exactly one error, so total equals ok plus
        // failed.
        return CsvImportSummary(total, ok, errors.size, errors)
    }
}
