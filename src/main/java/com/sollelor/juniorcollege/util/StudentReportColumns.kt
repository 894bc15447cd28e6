package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

/**
 * Single source of truth for the columns that can appear on a student report.
 *
 * Each [Column] carries its own display value extractor, so a new field can be
 * added to these reports in one place: append a [Column] entry to [ALL].
 */
object StudentReportColumns {

    /**
     * One report column. Selections refer to a column only through [id]: [selectedInOrder] matches
     * on it and ignores any id not found in [ALL], so renaming an id drops that column from an
     * existing set of ids, and two entries sharing an id would both be returned. Output order
     * always follows [ALL], never the order of the caller's set. [value] never yields null: the
     * lookup columns give "" when the student's id is null or has no entry in the matching
     * [Lookups] map, and the ADN column shows each blank part as "-", so "12", "", "7" becomes "12
     * / - / 7". [defaultSelected] only feeds [DEFAULT_SELECTED].
     */
    data class Column(
        val id: String,
        val label: String,
        /** On for a brand-new report config. */
        val defaultSelected: Boolean,
        /** Display string for this column for one student. */
        val value: (StudentEntity, Lookups) -> String
    )

    /** Lookup-id -> display-name maps used by columns that join to another table. */
    data class Lookups(
        val classes: Map<Long, String>,
        val streams: Map<Long, String>,
        val batches: Map<Long, String>,
        val sections: Map<Long, String>,
        val courses: Map<Long, String>,
        val academicYears: Map<Long, String>
    )

    /** Every selectable column, in the order the report lists them. */
    val ALL: List<Column> = listOf(
        Column("rollNo", "Roll No", true) { s, _ -> s.rollNo },
        Column("admissionNo", "Admission No", false) { s, _ -> s.admissionNo },
        Column("name", "Name", true) { s, _ -> s.studentName },
        Column("fatherName", "Father's Name", false) { s, _ -> s.fatherName },
        Column("motherName", "Mother's Name", false) { s, _ -> s.motherName },
        Column("gender", "Gender", false) { s, _ -> s.gender.name },
        Column("dob", "Date of Birth", false) { s, _ -> FlexibleDate.toDisplay(s.dob) },
        Column("course", "Course", false) { s, l -> s.courseId?.let { l.courses[it.toLong()] } ?: "" },
        Column("classField", "Class", false) { s, l -> s.classId?.let { l.classes[it.toLong()] } ?: "" },
        Column("stream", "Stream", false) { s, l -> s.streamId?.let { l.streams[it.toLong()] } ?: "" },
        Column("batch", "Batch", false) { s, l -> s.batchId?.let { l.batches[it.toLong()] } ?: "" },
        Column("section", "Section", false) { s, l -> s.sectionId?.let { l.sections[it.toLong()] } ?: "" },
        Column("academicYear", "Academic Year", false) { s, l ->
            s.academicYearId?.let { l.academicYears[it.toLong()] } ?: ""
        },
        Column("mobile1", "Mobile No", true) { s, _ -> s.mobileNo1 },
        Column("mobile2", "Mobile No 2", false) { s, _ -> s.mobileNo2 },
        Column("whatsapp", "WhatsApp No", false) { s, _ -> s.whatsappNo },
        Column("address", "Address", false) { s, _ -> s.address },
        Column("caste", "Caste", false) { s, _ -> s.caste },
        Column("penNo", "PEN No", false) { s, _ -> s.penNo },
        Column("apaarId", "APAAR ID", false) { s, _ -> s.apaarId },
        Column("status", "Status", false) { s, _ -> s.status.name },
        Column("boardName", "Board", false) { s, _ -> s.boardName },
        Column("udiseCode", "UDISE Code", false) { s, _ -> s.udiseCode },
        Column("adn123", "ADN 1 / 2 / 3", false) { s, _ ->
            listOf(s.adn1, s.adn2, s.adn3)
                .map { it.ifBlank { "-" } }
                .joinToString(" / ")
        },
        Column("dateOfJoining", "Date of Joining", false) { s, _ ->
            FlexibleDate.toDisplay(s.dateOfJoining)
        },
        Column("hosteller", "Hosteller", false) { s, _ -> if (s.isHosteller) "Yes" else "No" },
        Column("hostelRoom", "Hostel Room", false) { s, _ -> s.hostelRoom },
        Column("barcodeNumber", "Barcode Number", false) { s, _ -> s.barcodeNumber },
        Column("registrationNumber", "Registration Number", false) { s, _ -> s.registrationNumber },
        Column("boardRollNumber", "Board Roll Number", false) { s, _ -> s.boardRollNumber },
        Column("formFillupDone", "Form Fill-up", false) { s, _ ->
            if (s.formFillupDone) "Done" else "Not done"
        }
    )

    /** Ids of the columns on for a brand-new report config. */
    val DEFAULT_SELECTED: Set<String> = ALL.filter { it.defaultSelected }.map { it.id }.toSet()

    /** Columns whose ids are in [ids], in master ([ALL]) order. */
    fun selectedInOrder(ids: Set<String>): List<Column> = ALL.filter { it.id in ids }
}
