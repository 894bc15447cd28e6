package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import org.json.JSONObject

/**
 * The Class XI common admission form filled for an enquiry: its sections and fields, how the
 * answers are read from and written back to the enquiry, and how they print.
 *
 * Answers are kept as a key → text map. Name, parents, mobile, address, school, percentage,
 * category, hostel and the SAMS reference are the enquiry's own columns (typed once); every other
 * answer is kept in the enquiry's formJson. The keys are those [ScanFill] reads from a scanned
 * certificate.
 */
object AdmissionFormSpec {

    enum class Kind { TEXT, DATE, YESNO, GENDER, CATEGORY, EXAMS }

    /** One field; [span] is its width in the printed grid (of [GRID_COLS] columns). */
    data class Field(val key: String, val label: String, val kind: Kind = Kind.TEXT, val optional: Boolean = false, val span: Int = 1)

    /** One section; a [marksTable] section prints as a two-column table instead of a grid. */
    data class Section(val title: String, val fields: List<Field>, val adminOnly: Boolean = false, val marksTable: Boolean = false)

    /** Required fields answered out of those asked. */
    data class Progress(val filled: Int, val total: Int) {
        val percent: Int get() = if (total == 0) 100 else filled * 100 / total
    }

    /** The enquiry with the form applied, or the reason it could not be. */
    data class Applied(val entity: EnquiryEntity?, val error: String?)

    /** Form answers a student record takes over when the enquiry is enrolled. */
    data class StudentExtras(
        val motherName: String, val dobIso: String, val whatsapp: String, val pen: String,
        val apaar: String, val adn1: String, val adn2: String, val adn3: String,
    )

    /** One printed box: a small caption over its value, [span] grid columns wide. */
    data class Cell(val label: String, val value: String, val span: Int = 1)

    /** A printed block of the form (see DocPdf.admissionForm). */
    sealed class PrintBlock {
        data class Grid(val title: String, val cols: Int, val cells: List<Cell>, val newPage: Boolean = false) : PrintBlock()
        data class Table(
            val title: String, val headers: List<String>, val rows: List<List<String>>,
            val weights: List<Float>? = null, val note: String = "",
        ) : PrintBlock()
    }

    const val GRID_COLS = 4

    val SECTIONS = listOf(
        Section("Applicant", listOf(
            Field("studentName", "Name of the applicant", span = 4),
            Field("fatherName", "Father's name", span = 2),
            Field("motherName", "Mother's name", span = 2),
            Field("dob", "Date of birth", Kind.DATE),
            Field("gender", "Gender", Kind.GENDER),
            Field("category", "Category", Kind.CATEGORY, span = 2),
        )),
        Section("Contact", listOf(
            Field("mobile", "Mobile no."),
            Field("mobile2", "Parent's mobile no.", optional = true),
            Field("whatsapp", "WhatsApp no.", optional = true, span = 2),
            Field("address", "Address", span = 4),
        )),
        Section("Class X examination", listOf(
            Field("board", "Board", span = 2),
            Field("school", "School", span = 2),
            Field("passYear", "Year of passing"),
            Field("boardRoll", "Roll no."),
            Field("regNo", "Registration no.", optional = true, span = 2),
            Field("totalMarks", "Total marks"),
            Field("maxMarks", "Out of"),
            Field("percent", "Percentage"),
            Field("grade", "Grade / division", optional = true),
        )),
        Section("Class X marks", listOf(
            Field("mEnglish", "English", optional = true),
            Field("mOdia", "Odia / Hindi / Sanskrit", optional = true),
            Field("mMaths", "Mathematics", optional = true),
            Field("mScience", "Science", optional = true),
            Field("mSocial", "Social science", optional = true),
        ), marksTable = true),
        Section("Course", listOf(
            Field("stream", "Stream applied for", span = 2),
            Field("hostel", "Hostel needed", Kind.YESNO),
            Field("exams", "Preparing for", Kind.EXAMS, optional = true),
        )),
        Section("Government IDs", listOf(
            Field("pen", "PEN", optional = true),
            Field("apaar", "APAAR ID", optional = true),
            Field("barcode", "SAMS barcode / application no.", optional = true, span = 2),
            Field("adn1", "ADN 1", optional = true),
            Field("adn2", "ADN 2", optional = true),
            Field("adn3", "ADN 3", optional = true, span = 2),
        )),
        Section("Office use", listOf(
            Field("samsRef", "SAMS reference", optional = true, span = 2),
            Field("samsDate", "SAMS date", Kind.DATE, optional = true),
            Field("remarks", "Remarks", optional = true),
        ), adminOnly = true),
    )

    fun visibleSections(isAdmin: Boolean): List<Section> = SECTIONS.filter { isAdmin || !it.adminOnly }

    /** The answers as the form opens: the formJson answers, then the enquiry's own columns. */
    fun initialValues(e: EnquiryEntity): Map<String, String> {
        val v = linkedMapOf<String, String>()
        val json = parse(e.formJson)
        json.keys().forEach { k -> v[k] = json.optString(k) }
        v["studentName"] = e.studentName
        v["fatherName"] = e.fatherName
        v["gender"] = e.gender
        v["mobile"] = e.mobile
        v["mobile2"] = e.mobile2
        v["address"] = e.address
        v["school"] = e.previousSchool
        v["percent"] = e.tenthPercent
        v["category"] = e.category
        // needsHostel cannot tell "no" from "not asked", so a saved answer is kept.
        if (e.needsHostel) v["hostel"] = "YES"
        v["samsRef"] = e.samsRef
        v["samsDate"] = e.samsDate
        return v
    }

    fun progress(section: Section, values: Map<String, String>): Progress {
        val required = section.fields.filter { !it.optional }
        return Progress(required.count { values[it.key].orEmpty().isNotBlank() }, required.size)
    }

    fun overall(values: Map<String, String>, isAdmin: Boolean): Progress =
        visibleSections(isAdmin).map { progress(it, values) }
            .fold(Progress(0, 0)) { a, p -> Progress(a.filled + p.filled, a.total + p.total) }

    /** An answer as it reads on paper: "Yes", "Female", "NEET, Other", a display date. */
    fun display(f: Field, raw: String): String {
        val v = raw.trim()
        return when (f.kind) {
            Kind.YESNO -> when (v) { "YES" -> "Yes"; "NO" -> "No"; else -> v }
            Kind.GENDER -> v.lowercase().replaceFirstChar { it.uppercase() }
            Kind.EXAMS -> v.split(",").filter { it.isNotBlank() }.joinToString(", ", transform = ::formValueLabel)
            Kind.DATE -> FlexibleDate.toDisplay(v)
            else -> v
        }
    }

    /** (section title, (label, answer) rows) for each visible section; unanswered fields only when [blanks]. */
    fun rows(values: Map<String, String>, isAdmin: Boolean, blanks: Boolean): List<Pair<String, List<Pair<String, String>>>> =
        visibleSections(isAdmin).map { s ->
            s.title to s.fields.map { it.label to display(it, values[it.key].orEmpty()) }
                .filter { blanks || it.second.isNotBlank() }
        }.filter { it.second.isNotEmpty() }

    /** The answers as text to copy: one "label: answer" line each, sections apart. */
    fun plainText(values: Map<String, String>, isAdmin: Boolean): String =
        rows(values, isAdmin, false).joinToString("\n\n", transform = ::plainTextSection)

    /** The form as printed blocks: a grid per section, the marks as a table. */
    fun printBlocks(values: Map<String, String>, isAdmin: Boolean): List<PrintBlock> =
        visibleSections(isAdmin).map { s ->
            if (s.marksTable) {
                val total = values["totalMarks"].orEmpty().trim()
                val max = values["maxMarks"].orEmpty().trim()
                PrintBlock.Table(
                    s.title, listOf("Subject", "Marks secured"),
                    s.fields.map { listOf(it.label, display(it, values[it.key].orEmpty())) },
                    listOf(0.7f, 0.3f),
                    if (total.isBlank()) "" else "Total: $total" + (if (max.isBlank()) "" else " / $max"),
                )
            } else {
                PrintBlock.Grid(s.title, GRID_COLS, s.fields.map { Cell(it.label, display(it, values[it.key].orEmpty()), it.span) })
            }
        }

    /**
     * Checks the answers and writes them into a copy of [e]: the enquiry's own columns, the rest
     * into formJson (answers of keys this form does not know are kept).
     */
    fun applyTo(e: EnquiryEntity, values: Map<String, String>): Applied {
        fun v(k: String) = values[k].orEmpty().trim()
        if (v("studentName").isBlank()) return Applied(null, "Enter the applicant's name")
        for ((k, label) in listOf("mobile" to "Mobile no.", "mobile2" to "Parent's mobile no.", "whatsapp" to "WhatsApp no.")) {
            if (v(k).isNotBlank() && Phone.tidy(v(k)).length != 10) return Applied(null, "$label must have 10 digits")
        }
        for (k in listOf("dob", "samsDate")) {
            if (v(k).isNotBlank() && FlexibleDate.normalizeToIso(v(k)) == null) {
                return Applied(null, "${SECTIONS.flatMap { it.fields }.first { it.key == k }.label} is not a date")
            }
        }
        val pct = v("percent")
        if (pct.isNotBlank() && (pct.removeSuffix("%").trim().toDoubleOrNull() ?: -1.0) !in 0.0..100.0) {
            return Applied(null, "Percentage must be a number from 0 to 100")
        }
        val json = parse(e.formJson)
        for ((k, value) in values) if (k !in COLUMN_KEYS) json.put(k, value.trim())
        val formJson = mergeJson("", json.toString())
        return Applied(e.copy(
            studentName = v("studentName"),
            fatherName = v("fatherName"),
            gender = v("gender").ifBlank { e.gender },
            mobile = v("mobile"),
            mobile2 = v("mobile2"),
            address = v("address"),
            previousSchool = v("school"),
            tenthPercent = pct,
            category = v("category"),
            needsHostel = if (v("hostel").isBlank()) e.needsHostel else v("hostel") == "YES",
            samsRef = v("samsRef"),
            samsDate = v("samsDate").let { FlexibleDate.normalizeToIso(it) ?: it },
            formJson = formJson,
            updatedAt = System.currentTimeMillis(),
        ), null)
    }

    /** The answers a student record takes from a saved formJson. */
    fun studentExtras(formJson: String): StudentExtras {
        val j = parse(formJson)
        fun s(k: String) = j.optString(k).trim()
        return StudentExtras(
            motherName = s("motherName"),
            dobIso = FlexibleDate.normalizeToIso(s("dob")).orEmpty(),
            whatsapp = s("whatsapp"), pen = s("pen"), apaar = s("apaar"),
            adn1 = s("adn1"), adn2 = s("adn2"), adn3 = s("adn3"),
        )
    }

    /**
     * Merges two formJson texts: every key of either, the newer non-blank answer winning, keys in
     * order. Two empty sides give "".
     */
    fun mergeJson(older: String, newer: String): String {
        val a = parse(older)
        val b = parse(newer)
        val merged = HashMap<String, String>()
        a.keys().forEach { merged[it] = a.optString(it) }
        b.keys().forEach { k -> b.optString(k).takeIf { it.isNotBlank() || k !in merged }?.let { merged[k] = it } }
        if (merged.isEmpty()) return ""
        val out = JSONObject()
        merged.entries.sortedWith { x, y -> compareByKey(x, y) }.forEach { out.put(it.key, it.value) }
        return out.toString()
    }

    /** Keys kept in the enquiry's own columns rather than in formJson. */
    private val COLUMN_KEYS = setOf(
        "studentName", "fatherName", "gender", "mobile", "mobile2", "address", "school", "percent",
        "category", "samsRef", "samsDate",
    )

    private fun parse(json: String): JSONObject =
        if (json.isBlank()) JSONObject() else runCatching { JSONObject(json) }.getOrDefault(JSONObject())
}
