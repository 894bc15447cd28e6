package com.sollelor.juniorcollege.data.repository

import android.content.Context
import android.net.Uri
import com.opencsv.CSVWriter
import com.sollelor.juniorcollege.data.local.dao.ImportHistoryDao
import com.sollelor.juniorcollege.data.local.dao.MasterDao
import com.sollelor.juniorcollege.data.local.dao.StudentDao
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.data.local.entity.ImportHistoryEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import com.sollelor.juniorcollege.data.local.entity.displayName
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.StudentReportColumns
import java.io.OutputStreamWriter
import java.util.Locale
import kotlinx.coroutines.flow.first

/**
 * Student CSV: the template, the import and the report export. The template's header is the
 * report's column labels ([StudentReportColumns]), so an exported list can be corrected and
 * imported again. Students are matched by Admission No; class, stream, batch, section, course and
 * academic year are matched by name.
 */
class CsvRepository(
    private val context: Context,
    private val studentDao: StudentDao,
    private val masterDao: MasterDao,
    private val importHistoryDao: ImportHistoryDao,
) {

    suspend fun writeTemplate(uri: Uri) {
        val sample = StudentEntity(
            admissionNo = "2025001", rollNo = "IS25-001", studentName = "Sample Student (delete this row)",
            fatherName = "Father Name", motherName = "Mother Name", dob = "2009-05-14", dateOfJoining = "2025-06-16",
        )
        val none = StudentReportColumns.Lookups(emptyMap(), emptyMap(), emptyMap(), emptyMap(), emptyMap(), emptyMap())
        context.contentResolver.openOutputStream(uri)?.use { out ->
            CSVWriter(OutputStreamWriter(out)).use { w ->
                w.writeNext(StudentReportColumns.ALL.map { it.label }.toTypedArray())
                w.writeNext(StudentReportColumns.ALL.map { it.value(sample, none) }.toTypedArray())
            }
        }
    }

    /**
     * Adds each row as a new student; a row whose Admission No is already on the rolls updates
     * that student when [updateExisting] is set and is refused otherwise. Only the columns present
     * in the file are written. Every run is recorded in the import history under [fileName].
     */
    suspend fun importFromCsv(uri: Uri, fileName: String, updateExisting: Boolean): CsvImportSummary {
        val errors = mutableListOf<CsvRowError>()
        var total = 0
        var ok = 0
        val rows = context.contentResolver.openInputStream(uri)?.use { readDelimitedRows(it) }.orEmpty()
        if (rows.isNotEmpty()) {
            val col = headerColumns(rows[0])
            val masters = Masters(
                classes = masterDao.observeClasses().first().associate { it.name to it.id },
                streams = masterDao.observeAllStreams().first().associate { it.name to it.id },
                streamCourse = masterDao.observeAllStreams().first().associate { it.id to it.courseId },
                batches = masterDao.observeBatches().first().associate { it.name to it.id },
                sections = masterDao.observeSections().first().associate { it.name to it.id },
                courses = masterDao.observeCourses().first().associate { it.name to it.id },
                years = masterDao.observeAcademicYears().first().associate { it.label to it.id },
            )
            for (i in 1 until rows.size) {
                val r = rows[i]
                // Blank rows count neither as rows nor as errors; row numbers count the header as 1.
                if (r.all { it.isBlank() }) continue
                total++
                val rowNum = i + 1
                // Null when the file has no such column, so the field is left as it is.
                val cell = { key: String -> col[key]?.let { r.getOrElse(it) { "" }.trim() } }
                val admissionNo = cell("admissionno").orEmpty()
                if (admissionNo.isBlank()) { errors += CsvRowError(rowNum, "Missing Admission No"); continue }
                val existing = studentDao.findByAdmissionNo(admissionNo)?.takeIf { !it.isDeleted }
                if (existing != null && !updateExisting) {
                    errors += CsvRowError(rowNum, "Admission No \"$admissionNo\" is already on the rolls"); continue
                }
                val name = cell("name").orEmpty()
                if (existing == null && name.isBlank()) { errors += CsvRowError(rowNum, "Missing Name"); continue }
                val student = try {
                    (existing ?: StudentEntity(admissionNo = admissionNo, studentName = name)).withCells(cell, masters)
                } catch (e: IllegalArgumentException) {
                    errors += CsvRowError(rowNum, e.message.orEmpty()); continue
                }
                if (existing == null) studentDao.insert(student)
                else studentDao.update(student.copy(updatedAt = System.currentTimeMillis()))
                ok++
            }
        }
        importHistoryDao.insert(
            ImportHistoryEntity(
                fileName = fileName,
                totalRecords = total,
                successful = ok,
                failed = errors.size,
                errorDetails = errors.joinToString("\n", transform = CsvRowErrorFormatter),
            ),
        )
        return CsvImportSummary(total, ok, errors.size, errors)
    }

    /** The chosen report columns, in the report's order, one row per student as given. */
    suspend fun exportStudentsColumns(uri: Uri, students: List<StudentEntity>, columnIds: Set<String>) {
        val cols = StudentReportColumns.selectedInOrder(columnIds)
        val lookups = StudentReportColumns.Lookups(
            classes = masterDao.observeClasses().first().associate { it.id to it.name },
            streams = masterDao.observeAllStreams().first().associate { it.id to it.name },
            batches = masterDao.observeBatches().first().associate { it.id to it.name },
            sections = masterDao.observeSections().first().associate { it.id to it.name },
            courses = masterDao.observeCourses().first().associate { it.id to it.name },
            academicYears = masterDao.observeAcademicYears().first().associate { it.id to it.label },
        )
        context.contentResolver.openOutputStream(uri)?.use { out ->
            CSVWriter(OutputStreamWriter(out)).use { w ->
                w.writeNext(cols.map { it.label }.toTypedArray())
                students.forEach { s -> w.writeNext(cols.map { it.value(s, lookups) }.toTypedArray()) }
            }
        }
    }

    /** Master names (as typed on the masters screens) to ids. */
    private class Masters(
        val classes: Map<String, Long>,
        val streams: Map<String, Long>,
        val streamCourse: Map<Long, Long>,
        val batches: Map<String, Long>,
        val sections: Map<String, Long>,
        val courses: Map<String, Long>,
        val years: Map<String, Long>,
    )

    /** Blank = none; an unknown name rejects the row. Matching ignores case. */
    private fun id(names: Map<String, Long>, value: String, what: String): Long? {
        if (value.isBlank()) return null
        return names.entries.firstOrNull { it.key.trim().equals(value, true) }?.value
            ?: throw IllegalArgumentException("Unknown $what \"$value\"")
    }

    private fun date(value: String, what: String): String =
        if (value.isBlank()) "" else FlexibleDate.normalizeToIso(value)
            ?: throw IllegalArgumentException("$what \"$value\" is not a date")

    private fun yes(value: String) = value.lowercase(Locale.ROOT) in setOf("yes", "y", "true", "1", "done")

    /**
     * Applies the cells present to the student. The keys are the report column labels as
     * [headerColumns] keys them ("Father's Name" -> "fathersname").
     */
    private fun StudentEntity.withCells(cell: (String) -> String?, m: Masters): StudentEntity {
        var s = this
        fun set(key: String, change: StudentEntity.(String) -> StudentEntity) {
            cell(key)?.let { s = s.change(it) }
        }
        set("rollno") { copy(rollNo = it) }
        set("name") { if (it.isBlank()) this else copy(studentName = it) }
        set("fathersname") { copy(fatherName = it) }
        set("mothersname") { copy(motherName = it) }
        set("gender") { v ->
            if (v.isBlank()) this else copy(gender = Gender.entries.firstOrNull { it.name.startsWith(v.uppercase(Locale.ROOT)) }
                ?: throw IllegalArgumentException("Unknown Gender \"$v\""))
        }
        set("dateofbirth") { copy(dob = date(it, "Date of Birth")) }
        set("course") { copy(courseId = id(m.courses, it, "Course")) }
        set("class") { copy(classId = id(m.classes, it, "Class")) }
        // A stream belongs to a course, so a file without a Course column takes the stream's.
        set("stream") { v ->
            val streamId = id(m.streams, v, "Stream")
            copy(streamId = streamId, courseId = if (cell("course") == null) streamId?.let { m.streamCourse[it] } ?: courseId else courseId)
        }
        set("batch") { copy(batchId = id(m.batches, it, "Batch")) }
        set("section") { copy(sectionId = id(m.sections, it, "Section")) }
        set("academicyear") { copy(academicYearId = id(m.years, it, "Academic Year")) }
        set("mobileno") { copy(mobileNo1 = it) }
        set("mobileno2") { copy(mobileNo2 = it) }
        set("whatsappno") { copy(whatsappNo = it) }
        set("address") { copy(address = it) }
        set("caste") { copy(caste = it) }
        set("penno") { copy(penNo = it) }
        set("apaarid") { copy(apaarId = it) }
        set("status") { v ->
            if (v.isBlank()) this else copy(status = StudentStatus.entries.firstOrNull {
                it.name.equals(v.replace(' ', '_'), true) || it.displayName().equals(v, true)
            } ?: throw IllegalArgumentException("Unknown Status \"$v\""))
        }
        set("board") { copy(boardName = it) }
        set("udisecode") { if (it.isBlank()) this else copy(udiseCode = it) }
        // "12 / - / 7": a "-" part is blank.
        set("adn123") { v ->
            val p = v.split('/').map { it.trim().takeUnless { x -> x == "-" }.orEmpty() }
            copy(adn1 = p.getOrElse(0) { "" }, adn2 = p.getOrElse(1) { "" }, adn3 = p.getOrElse(2) { "" })
        }
        set("dateofjoining") { copy(dateOfJoining = date(it, "Date of Joining")) }
        set("hosteller") { copy(isHosteller = yes(it)) }
        set("hostelroom") { copy(hostelRoom = it) }
        set("barcodenumber") { copy(barcodeNumber = it) }
        set("registrationnumber") { copy(registrationNumber = it) }
        set("boardrollnumber") { copy(boardRollNumber = it) }
        set("formfillup") { copy(formFillupDone = yes(it)) }
        return s
    }
}

/**
 * Header cell -> column index, keyed the way the CSV importers look cells up: lower case, letters
 * and digits only, anything from "(" on dropped ("Date(yyyy-MM-dd)" -> "date", "AdmissionNo" ->
 * "admissionno").
 */
fun headerColumns(header: Array<String>): Map<String, Int> =
    header.withIndex().associate { (i, h) ->
        h.substringBefore('(').lowercase(Locale.ROOT).filter { it.isLetterOrDigit() } to i
    }
