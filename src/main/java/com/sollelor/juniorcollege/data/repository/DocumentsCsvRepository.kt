/*
 * Moves each student's document checklist between the local database and CSV files opened through
 * the content resolver. Both writers emit the shared header array first, so row cells line up with
 * it by position. Import instead finds cells by header name, looks each student up by admission
 * number and replaces that student's whole documents record. Rows that fail lookup are collected
 * as numbered errors in the returned summary rather than stopping the import.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import android.net.Uri
import com.opencsv.CSVWriter
import com.sollelor.juniorcollege.data.local.dao.StudentDao
import com.sollelor.juniorcollege.data.local.dao.StudentDocumentsDao
import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity
import java.io.OutputStreamWriter

/**
 * CSV importer / exporter for the per-student document tracker.
 * Import is upsert-only by AdmissionNo.
 *
 * One row per student; yes/no columns are "Yes"/"No" (export) and accepted as
 * yes / y / 1 / true in any case (import). The existing remoteId is kept on import.
 */
class DocumentsCsvRepository(
    private val context: Context,
    private val studentDao: StudentDao,
    private val documentsDao: StudentDocumentsDao
) {
    /**
     * Export and template rows must list cells in exactly this order; import looks columns up by
     * lowercased name, so reordered columns still import.
     */
    private val headers = arrayOf(
        "AdmissionNo", "RollNo", "StudentName",
        "TenthCertificate", "ConductCertificate", "MigrationCertificate", "SLC",
        "AadhaarCopy", "CasteCertificateCopy", "ResidenceCertificateCopy",
        "IncomeCertificateCopy", "BankPassbookCopy",
        "DocumentTaken", "TakenDate", "GivenBy", "ExpectedReturnDate"
    )

    /**
     * Export always writes one of these two words, which truthy reads back as true and false
     * respectively.
     */
    private fun yn(v: Boolean) = if (v) "Yes" else "No"
    /**
     * Anything outside the accepted set is false, including blank or missing cells: " Y " gives
     * true, while "No" or "2" gives false.
     */
    private fun truthy(v: String) = v.trim().let {
        it.equals("yes", true) || it.equals("y", true) || it == "1" || it.equals("true", true)
    }

    /** Template with the header row and one sample row. */
    suspend fun writeTemplate(uri: Uri) {
        // When the resolver returns no stream, nothing is written and no error is raised.
        context.contentResolver.openOutputStream(uri)?.use { os ->
            CSVWriter(OutputStreamWriter(os)).use { w ->
                w.writeNext(headers)
                // Sixteen cells, one per header; the four text columns are left blank.
                w.writeNext(arrayOf(
                    "2025001", "IS25-001", "Sample Student (delete this row)",
                    "Yes", "Yes", "No", "No", "Yes", "No", "No", "No", "Yes",
                    "", "", "", ""
                ))
            }
        }
    }

    /** Export every non-deleted student, sorted by roll number, with their current document status. */
    suspend fun exportAll(uri: Uri) {
        // Numeric roll numbers sort first by value and non-numeric ones are pushed last, then ties
        // are ordered as text: "10", "2", "A3" become 2, 10, A3.
        val students = studentDao.getAllForSync().filter { !it.isDeleted }.sortedWith(compareBy({ it.rollNo.toIntOrNull() ?: Int.MAX_VALUE }, { it.rollNo }))
        context.contentResolver.openOutputStream(uri)?.use { os ->
            CSVWriter(OutputStreamWriter(os)).use { w ->
                w.writeNext(headers)
                // Each student needs its own documents lookup, so the database is queried once per
                // exported row.
                students.forEach { s ->
                    val d = documentsDao.get(s.id)
                    // A student without a documents record exports as all "No" with empty text
                    // columns.
                    w.writeNext(arrayOf(
                        s.admissionNo, s.rollNo, s.studentName,
                        yn(d?.tenthCertificate == true), yn(d?.conductCertificate == true),
                        yn(d?.migrationCertificate == true), yn(d?.slc == true),
                        yn(d?.aadhaarCopy == true), yn(d?.casteCertificateCopy == true),
                        yn(d?.residenceCertificateCopy == true), yn(d?.incomeCertificateCopy == true),
                        yn(d?.bankPassbookCopy == true),
                        d?.docTaken ?: "", d?.takenDate ?: "", d?.givenBy ?: "",
                        d?.expectedReturnDate ?: ""
                    ))
                }
            }
        }
    }

    suspend fun importDocuments(uri: Uri): CsvImportSummary {
        val errors = mutableListOf<CsvRowError>()
        var total = 0
        var imported = 0
        // Read once, so every row upserted in this run gets the same updatedAt.
        var now = System.currentTimeMillis()

        context.contentResolver.openInputStream(uri)?.use { input ->
            val rows = readDelimitedRows(input)
            // An empty file gives an all-zero summary; so does a stream the resolver cannot open,
            // through the return below.
            if (rows.isEmpty()) return CsvImportSummary(0, 0, 0, emptyList())
            val col = headerColumns(rows[0])

            // Value of the column named by key, or "" when the column or cell is missing.
            fun cell(row: Array<String>, key: String): String {
                // Keys are lowercase, so header names are matched without regard to case.
                val i = col[key] ?: return ""
                return if (i in row.indices) row[i] else ""
            }

            rows.forEachIndexed { ridx, row ->
                if (ridx == 0) return@forEachIndexed
                // Fully blank lines, such as trailing ones, are skipped without being counted in
                // total.
                if (row.all { it.isBlank() }) return@forEachIndexed
                // Total counts every non-blank data row, including the ones that later fail.
                total++
                val rowNo = ridx + 1

                val admissionNo = cell(row, "admissionno").trim()
                // Row numbers are 1-based with the header as row 1, so the first data row is
                // reported as row 2.
                if (admissionNo.isBlank()) { errors += CsvRowError(rowNo, "Missing AdmissionNo"); return@forEachIndexed }
                val student = studentDao.findByAdmissionNo(admissionNo)
                if (student == null) { errors += CsvRowError(rowNo, "No student with AdmissionNo \"$admissionNo\""); return@forEachIndexed }

                // Read before the upsert so the stored remoteId can be carried into the new
                // record.
                val existing = documentsDao.get(student.id)
                // Every field is rewritten from the row, so a column absent from the file clears
                // that field to false or "".
                documentsDao.upsert(
                    StudentDocumentsEntity(
                        studentId = student.id,
                        tenthCertificate = truthy(cell(row, "tenthcertificate")),
                        conductCertificate = truthy(cell(row, "conductcertificate")),
                        migrationCertificate = truthy(cell(row, "migrationcertificate")),
                        slc = truthy(cell(row, "slc")),
                        aadhaarCopy = truthy(cell(row, "aadhaarcopy")),
                        casteCertificateCopy = truthy(cell(row, "castecertificatecopy")),
                        residenceCertificateCopy = truthy(cell(row, "residencecertificatecopy")),
                        incomeCertificateCopy = truthy(cell(row, "incomecertificatecopy")),
                        bankPassbookCopy = truthy(cell(row, "bankpassbookcopy")),
                        docTaken = cell(row, "documenttaken").trim(),
                        takenDate = cell(row, "takendate").trim(),
                        givenBy = cell(row, "givenby").trim(),
                        expectedReturnDate = cell(row, "expectedreturndate").trim(),
                        updatedAt = now,
                        remoteId = existing?.remoteId
                    )
                )
                // Only rows that reached the upsert are counted; failed rows show up only in
                // errors.
                imported++
            }
        }
        // The failed count is taken from the error list, so it always matches the errors returned
        // with it.
        return CsvImportSummary(total, imported, errors.size, errors)
    }
}
