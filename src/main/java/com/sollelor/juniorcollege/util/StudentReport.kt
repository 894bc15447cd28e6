/*
 * Assembles a one-student printable report by reading several repositories once and turning their
 * rows into labelled sections and tables for DocPdf. The student is looked up first, and nothing
 * else is read if that lookup fails. Master lists are then snapshotted into id-to-name maps, and
 * attendance is counted up to today. Fixed sections come next, followed by optional subject,
 * document and per-exam mark tables. Every flow is read with first(), so the report reflects one
 * snapshot, not live updates.
 */
package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.displayName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first

/**
 * Builds the consolidated [DocPdf.ReportData] for one student, or null when
 * the student is not found.
 */
object StudentReport {

    /**
     * Bands are tested from highest down, so a percentage lands in the first threshold it reaches:
     * 59.9 gives Second Division, exactly 33.0 gives Third Division, and anything lower, including
     * the 0.0 used when an exam has no max marks, gives Fail.
     */
    fun division(p: Double): String = when {
        p >= 60 -> "First Division"
        p >= 45 -> "Second Division"
        p >= 33 -> "Third Division"
        else -> "Fail"
    }

    /**
     * Whole values print with no decimal point and others to one decimal, so 45.0 becomes "45" and
     * 37.5 stays "37.5"; format uses the default locale, so the separator can vary.
     */
    fun num(v: Double): String =
        if (v == v.toLong().toDouble()) v.toLong().toString() else "%.1f".format(v)

    /**
     * mark turns document flags into Yes or No; callers compare with == true, so a missing
     * document record or a null flag shows No.
     */
    suspend fun data(app: SollelorApp, studentId: Long): DocPdf.ReportData? {
        fun mark(b: Boolean): String = if (b) "Yes" else "No"

        val s = app.studentRepository.getById(studentId) ?: return null
        // Locale.US and a fixed yyyy-MM-dd pattern keep the cutoff string in the same digits on
        // every device, because both attendance queries and the section heading use it.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val college = app.masterRepository.collegeDetails().first()
        // Nullable foreign keys below resolve through these maps to a blank name when the id is
        // unset or has no matching master row.
        val classNm = app.masterRepository.classes().first().associate { it.id to it.name }
        val streamNm = app.masterRepository.allStreams().first().associate { it.id to it.name }
        val batchNm = app.masterRepository.batches().first().associate { it.id to it.name }
        val courseNm = app.masterRepository.courses().first().associate { it.id to it.name }
        val working = app.attendanceRepository.workingDaysUpTo(today)
        val present = app.attendanceRepository.presentDaysUpTo(studentId, today)
        // Zero working days reports 0.0 and avoids division by zero; 18 present out of 24 working
        // days gives 75.0.
        val attPct = if (working > 0) present * 100.0 / working else 0.0

        // Board exam details only apply to second-year classes
        val isSecondYear = (s.classId?.let { classNm[it] } ?: "")
            .contains("second", ignoreCase = true)

        // Blank phone fields are dropped and repeats collapsed, so one number stored as both
        // mobile and WhatsApp is listed once.
        val studentSection = DocPdf.RptSection(
            "STUDENT", listOf(
                "Name" to s.studentName,
                "Admission No" to s.admissionNo,
                "Roll No" to s.rollNo,
                "Father Name" to s.fatherName,
                "Mother Name" to s.motherName,
                "Date of Birth" to FlexibleDate.toDisplay(s.dob),
                "Gender" to s.gender.name,
                "Caste" to s.caste,
                "Address" to s.address,
                "Mobile" to listOf(s.mobileNo1, s.mobileNo2, s.whatsappNo)
                    .filter { it.isNotBlank() }.distinct().joinToString(", ")
            )
        )
        // Barcode shows NA outside second year, and blank ADN slots become "-" so all three
        // positions stay visible.
        val academicSection = DocPdf.RptSection(
            "ACADEMIC", listOf(
                "Course" to (s.courseId?.let { courseNm[it] } ?: ""),
                "Stream" to (s.streamId?.let { streamNm[it] } ?: ""),
                "Class" to (s.classId?.let { classNm[it] } ?: ""),
                "Batch" to (s.batchId?.let { batchNm[it] } ?: ""),
                "Board" to s.boardName,
                "UDISE Code" to s.udiseCode,
                "PEN Number" to s.penNo,
                "APAAR ID" to s.apaarId,
                "Barcode Number" to if (isSecondYear) s.barcodeNumber else "NA",
                "ADN 1 / 2 / 3" to listOf(s.adn1, s.adn2, s.adn3)
                    .map { it.ifBlank { "-" } }.joinToString(" / "),
                "Hostel" to (if (s.isHosteller) "Yes" +
                    (if (s.hostelRoom.isNotBlank()) " (Room ${s.hostelRoom})" else "") else "No"),
                "Status" to s.status.displayName()
            ), 3
        )
        val attendanceSection = DocPdf.RptSection(
            "ATTENDANCE (up to ${FlexibleDate.toDisplay(today)})", listOf(
                "Working days" to working.toString(),
                "Days present" to present.toString(),
                "Percentage" to "%.1f%%".format(attPct)
            ), 3
        )
        val sections = mutableListOf(studentSection, academicSection, attendanceSection)
        // This section is always added; outside second year all three values read NA.
        val boardExamSection = DocPdf.RptSection(
            "BOARD EXAM", listOf(
                "Registration No." to if (isSecondYear) s.registrationNumber else "NA",
                "AHSE Roll No." to if (isSecondYear) s.boardRollNumber else "NA",
                "Form Fill-up" to when {
                    // Checking isSecondYear first means formFillupDone is ignored for other
                    // classes.
                    !isSecondYear -> "NA"
                    s.formFillupDone -> "Done"
                    else -> "Not done"
                }
            ), 3
        )
        sections.add(boardExamSection)

        val tables = mutableListOf<DocPdf.RptTable>()
        // Subjects are deduplicated by trimmed, lowercased name, keeping the first match, then
        // sorted; "Physics" and " physics" list once.
        val subjects = app.examModuleRepository.observeSubjectsForStudent(studentId)
            .first()
            .distinctBy { it.name.trim().lowercase() }
            .sortedBy { it.sortOrder }
        if (subjects.isNotEmpty()) {
            sections.add(
                DocPdf.RptSection("SUBJECT DETAILS",
                    subjects.map { "" to it.name }, 3)
            )
        }
        // Both checklist tables are added even when d is null, showing No for every item.
        val d = app.studentDocumentsRepository.get(studentId)
        tables += DocPdf.RptTable(
            "ADMISSION DOCUMENTS - ORIGINALS",
            listOf("Tenth Board Cert.", "Conduct Cert.", "Migration Cert.", "S.L.C."),
            listOf(
                listOf(
                    mark(d?.tenthCertificate == true),
                    mark(d?.conductCertificate == true),
                    mark(d?.migrationCertificate == true),
                    mark(d?.slc == true)
                )
            )
        )
        tables += DocPdf.RptTable(
            "ADMISSION DOCUMENTS - COPIES",
            listOf("Aadhaar", "Caste Cert.", "Residence Cert.", "Income Cert.", "Bank Passbook"),
            listOf(
                listOf(
                    mark(d?.aadhaarCopy == true),
                    mark(d?.casteCertificateCopy == true),
                    mark(d?.residenceCertificateCopy == true),
                    mark(d?.incomeCertificateCopy == true),
                    mark(d?.bankPassbookCopy == true)
                )
            )
        )
        // The null-safe chain treats a missing record like a blank docTaken, so this table appears
        // only when a document name is recorded.
        if (!d?.docTaken.isNullOrBlank()) {
            tables += DocPdf.RptTable(
                "DOCUMENT STATUS - TAKEN FOR PERSONAL USE",
                listOf("Document", "Date Taken", "Given By", "Expected Return"),
                listOf(
                    listOf(
                        d?.docTaken ?: "",
                        FlexibleDate.toDisplay(d?.takenDate ?: ""),
                        d?.givenBy ?: "",
                        FlexibleDate.toDisplay(d?.expectedReturnDate ?: "")
                    )
                )
            )
        }

        val progress = app.examModuleRepository.progressLines(studentId)
        // groupBy keeps exams in first-appearance order from progressLines, and each exam gets its
        // own table.
        for ((exam, subs) in progress.groupBy { it.examName }) {
            var obt = 0.0; var max = 0.0
            val rows = mutableListOf<List<String>>()
            for (line in subs.sortedBy { it.subjectOrder }) {
                max += line.maxMarks
                // An absent subject still adds its max marks but nothing obtained: 40 of 50 plus
                // an absence of 50 totals 40 / 100, which is 40.0% and Second Division.
                if (!line.isAbsent) obt += line.marks
                rows += listOf(
                    line.subjectName,
                    if (line.isAbsent) "AB" else num(line.marks),
                    num(line.maxMarks)
                )
            }
            val pct = if (max > 0) obt * 100.0 / max else 0.0
            // The TOTAL row puts the percentage and its division together in the last column.
            rows += listOf("TOTAL", "${num(obt)} / ${num(max)}",
                "%.1f".format(pct) + "%  " + division(pct))
            tables += DocPdf.RptTable(exam, listOf("Subject", "Marks", "Out of"), rows)
        }

        // When collegeDetails emits null, fixed header text is used instead of the college name
        // and address.
        return DocPdf.ReportData(
            college?.name ?: "Example Junior College",
            college?.address ?: "Example Town",
            s.photoUri,
            "Consolidated Student Report",
            sections,
            tables
        )
    }
}
