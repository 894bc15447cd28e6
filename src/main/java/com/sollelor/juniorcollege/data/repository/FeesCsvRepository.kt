/*
 * Writes sample CSV files and imports fee settings and payment rows from documents opened through
 * the ContentResolver. Both importers read every row, take the first as the header, and map
 * columns by lowercase key. They then walk the data rows, skip fully blank ones, find each student
 * by AdmissionNo through StudentDao, and write through FeeDao. A bad row becomes a CsvRowError
 * with its 1-based file row number, and the loop moves on to the remaining rows. Each importer
 * returns its counts and errors as a CsvImportSummary.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import android.net.Uri
import com.opencsv.CSVWriter
import com.sollelor.juniorcollege.data.local.dao.FeeDao
import com.sollelor.juniorcollege.data.local.dao.StudentDao
import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentFeeEntity
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import java.util.Locale

/**
 * CSV templates + importers for fees. Two files:
 *
 * Fees.csv — one row per student; sets the agreed course fee and pre-existing dues.
 *   Headers: AdmissionNo,RollNo,StudentName,TotalCourseFee,Dues,PaidSoFar
 *
 * Payments.csv — append-only ledger rows. Repeat month tuition by repeating AdmissionNo with different
 *   BillNo and Date; the importer applies each row to that student.
 *   Headers: AdmissionNo,RollNo,BillNo,Date(yyyy-MM-dd),Amount,Note
 *
 * Lookups are by AdmissionNo.
 */
class FeesCsvRepository(
    private val context: Context,
    private val studentDao: StudentDao,
    private val feeDao: FeeDao
) {
    /**
     * The column order here matches the sample row written by writeFeesTemplate.
     */
    private val feesHeaders = arrayOf("AdmissionNo", "RollNo", "StudentName", "TotalCourseFee", "Dues", "PaidSoFar")
    /**
     * The column order here matches the sample row written by writePaymentsTemplate.
     */
    private val paymentHeaders = arrayOf("AdmissionNo", "RollNo", "BillNo", "Date(yyyy-MM-dd)", "Amount", "Note")

    /**
     * Produces the yyyy-MM-dd form used for payment dates. Locale.US keeps the digits ASCII
     * whatever the device locale is.
     */
    private fun today(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    // ---------- templates ----------

    suspend fun writeFeesTemplate(uri: Uri) {
        // If the resolver returns no stream, nothing is written and the method returns quietly.
        context.contentResolver.openOutputStream(uri)?.use { out ->
            CSVWriter(OutputStreamWriter(out)).use { w ->
                w.writeNext(feesHeaders)
                // This sample row follows the headers in order, so it sets a course fee of 60000,
                // dues of 0 and 20000 paid so far.
                w.writeNext(arrayOf("2025001", "IS25-001", "Sample Student (delete this row)", "60000", "0", "20000"))
            }
        }
    }

    suspend fun writePaymentsTemplate(uri: Uri) {
        context.contentResolver.openOutputStream(uri)?.use { out ->
            CSVWriter(OutputStreamWriter(out)).use { w ->
                w.writeNext(paymentHeaders)
                // The sample payment carries today's date, so the template is already in the
                // format the importer expects.
                w.writeNext(arrayOf("2025001", "IS25-001", "RCPT-001", today(), "20000", "First installment (delete this row)"))
            }
        }
    }

    // ---------- import fees ----------

    suspend fun importFees(uri: Uri): CsvImportSummary {
        val errors = mutableListOf<CsvRowError>()
        var totalRows = 0
        var ok = 0
        val now = System.currentTimeMillis()
        // If no stream can be opened, the import returns an empty summary rather than throwing.
        val stream = context.contentResolver.openInputStream(uri)
            ?: return CsvImportSummary(totalRows, ok, 0, errors)

        stream.use { input ->
            val rows = readDelimitedRows(input)
            // An empty file has no header, so the import stops here with zero counts.
            if (rows.isEmpty()) return CsvImportSummary(0, 0, 0, emptyList())
            val colByKey = headerColumns(rows[0])

            // Index 0 is the header. The reported rowNum is i + 1, so i = 1 is reported as row 2,
            // as a spreadsheet shows it.
            for (i in 1 until rows.size) {
                val r = rows[i]
                // Fully blank rows are neither counted nor reported.
                if (r.all { it.isBlank() }) continue
                totalRows++
                val rowNum = i + 1
                val admission = r.cell(colByKey, "admissionno").trim()
                if (admission.isBlank()) {
                    errors.add(CsvRowError(rowNum, "Missing AdmissionNo")); continue
                }
                val student = studentDao.findByAdmissionNo(admission)
                if (student == null) {
                    errors.add(CsvRowError(rowNum, "No student with AdmissionNo \"$admission\"")); continue
                }
                // Dues falls back to 0.0 when its cell is blank or not numeric, but TotalCourseFee
                // is required. An unknown student is reported before a bad total.
                val total = r.cell(colByKey, "totalcoursefee").trim().toDoubleOrNull()
                val dues = r.cell(colByKey, "dues").trim().toDoubleOrNull() ?: 0.0
                if (total == null) {
                    errors.add(CsvRowError(rowNum, "TotalCourseFee is not a number")); continue
                }

                // Every row in one run is stamped with the same time, taken once before the loop.
                feeDao.upsertFee(StudentFeeEntity(student.id, total, dues, now))
                ok++

                // Optional historical paid-so-far → record a single OPENING payment (skip if already imported once).
                val paidSoFar = r.cell(colByKey, "paidsofar").trim().toDoubleOrNull() ?: 0.0
                // A PaidSoFar that is blank, non-numeric, zero or negative adds no payment.
                if (paidSoFar > 0) {
                    // The OPENING check keeps a repeated import from adding a second opening
                    // payment. The fee row is still upserted and counted as ok.
                    val already = feeDao.countByBill(student.id, "OPENING")
                    if (already == 0) {
                        feeDao.addPayment(
                            FeePaymentEntity(
                                studentId = student.id,
                                billNo = "OPENING",
                                date = today(),
                                amount = paidSoFar,
                                note = "Opening balance (CSV import)"
                            )
                        )
                    }
                }
            }
        }
        // The arguments are the non-blank data rows, the successful rows, the error count and the
        // error list.
        return CsvImportSummary(totalRows, ok, errors.size, errors)
    }

    /**
     * Returns "" when the header lacks the key or the row is shorter than that column index.
     */
    private fun Array<String>.cell(colByKey: Map<String, Int>, key: String): String =
        colByKey[key]?.let { this.getOrElse(it) { "" } } ?: ""

    // ---------- import payments ----------

    suspend fun importPayments(uri: Uri): CsvImportSummary {
        val errors = mutableListOf<CsvRowError>()
        var totalRows = 0
        var ok = 0
        // Tracks (AdmissionNo, BillNo) pairs already added in this run so duplicate BillNo rows are flagged.
        val seen = HashSet<String>()

        // An unopenable URI gives an empty summary.
        val stream = context.contentResolver.openInputStream(uri)
            ?: return CsvImportSummary(0, 0, 0, errors)

        stream.use { input ->
            val rows = readDelimitedRows(input)
            if (rows.isEmpty()) return CsvImportSummary(0, 0, 0, emptyList())
            val colByKey = headerColumns(rows[0])

            for (i in 1 until rows.size) {
                val r = rows[i]
                if (r.all { it.isBlank() }) continue
                totalRows++
                val rowNum = i + 1
                val admission = r.cell(colByKey, "admissionno").trim()
                val billNo = r.cell(colByKey, "billno").trim()
                // A blank date becomes today. Any other text is stored as given, without checking
                // its format.
                val date = r.cell(colByKey, "date").trim().ifBlank { today() }
                val amount = r.cell(colByKey, "amount").trim().toDoubleOrNull()
                val note = r.cell(colByKey, "note").trim()

                if (admission.isBlank()) { errors.add(CsvRowError(rowNum, "Missing AdmissionNo")); continue }
                if (billNo.isBlank()) { errors.add(CsvRowError(rowNum, "Missing BillNo")); continue }
                // A value such as "0", "-5" or "abc" is rejected.
                if (amount == null || amount <= 0) {
                    errors.add(CsvRowError(rowNum, "Amount must be a positive number")); continue
                }

                val student = studentDao.findByAdmissionNo(admission)
                if (student == null) {
                    errors.add(CsvRowError(rowNum, "No student with AdmissionNo \"$admission\"")); continue
                }

                // Only BillNo is lowercased. For AdmissionNo 2025001, "RCPT-001" and "rcpt-001"
                // both give the key "2025001|rcpt-001", so the second row is flagged.
                val key = "$admission|${billNo.lowercase()}"
                // seen.add returns false when the key is already present. The key is recorded
                // before the database check, so a later row with the same key is still flagged as
                // a duplicate within the file.
                if (!seen.add(key)) {
                    errors.add(CsvRowError(rowNum, "Duplicate BillNo \"$billNo\" for this student within the file")); continue
                }
                // This catches a BillNo that an earlier import already recorded for this student.
                if (feeDao.countByBill(student.id, billNo) > 0) {
                    errors.add(CsvRowError(rowNum, "BillNo \"$billNo\" already recorded for this student")); continue
                }

                feeDao.addPayment(
                    FeePaymentEntity(
                        studentId = student.id,
                        billNo = billNo,
                        date = date,
                        amount = amount,
                        note = note
                    )
                )
                ok++
            }
        }
        return CsvImportSummary(totalRows, ok, errors.size, errors)
    }
}
