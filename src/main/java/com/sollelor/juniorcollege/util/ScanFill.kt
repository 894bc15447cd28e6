/*
 * Converts free text from a scanned certificate or form into a map of admission-form field keys
 * and values. `parse` splits the text into non-empty lines and asks `labelsOnLine` for the field
 * labels on each one. It cuts the text after each label, or borrows the next line, and passes it
 * through `cleanValue`. Subject marks are read from lines that carry no labels other than total or
 * maximum marks. After the line pass, whole-text searches fill fields that are still empty. All
 * steps share one output map in which the first non-empty value for a field is kept, and
 * `cleanValue` can also write side fields there, such as father's name, gender and maximum marks.
 */
package com.sollelor.juniorcollege.util

import java.util.Locale

/**
 * Turns raw OCR/PDF text from a student's certificate / forms into a map of admission-form
 * fields, so the admission form can be pre-filled from an uploaded photo or PDF.
 * Pure functions, no Android dependencies.
 */
object ScanFill {

    /** Display labels for the field keys. */
    val FIELD_LABELS = linkedMapOf(
        "studentName" to "Student name", "fatherName" to "Father's name", "motherName" to "Mother's name",
        "dob" to "Date of birth", "gender" to "Gender", "category" to "Category", "mobile" to "Mobile",
        "address" to "Address", "school" to "School", "board" to "Board", "passYear" to "Year of passing",
        "boardRoll" to "10th roll no", "regNo" to "Registration no", "totalMarks" to "Total marks",
        "maxMarks" to "Out of", "percent" to "Percentage", "grade" to "Grade / division",
        "mEnglish" to "English", "mMaths" to "Maths", "mScience" to "Science", "mSocial" to "Social science",
        "mOdia" to "Odia / Hindi / Sanskrit", "barcode" to "SAMS barcode / application no", "pen" to "PEN",
        "apaar" to "APAAR ID", "stream" to "Stream",
    )

    /* ── Label detection ─────────────────────────────────────────────────────── */

    private val I = RegexOption.IGNORE_CASE

    /**
     * A label match inside one line, where start is inclusive and end is exclusive, so the value
     * text begins at end.
     */
    private data class Lab(val field: String, val start: Int, val end: Int)

    // Order matters where two labels could overlap ("student name" vs "name").
    private val LABELS: List<Pair<String, Regex>> = listOf(
        "studentName" to Regex("\\b(?:name of the (?:candidate|student|pupil|applicant|examinee)|(?:candidate|student|pupil|applicant|examinee)'?s? name|name)\\b", I),
        "fatherName" to Regex("\\b(?:father'?s?(?:\\s*/\\s*guardian'?s?)?\\s*name|name of (?:the )?father|guardian'?s? name|father)\\b", I),
        "motherName" to Regex("\\b(?:mother'?s?\\s*name|name of (?:the )?mother|mother)\\b", I),
        "dob" to Regex("\\b(?:date of birth|birth date|d\\.?\\s?o\\.?\\s?b)\\b\\.?(?:\\s*\\(in figures?\\))?", I),
        "gender" to Regex("\\b(?:gender|sex)\\b", I),
        "category" to Regex("\\b(?:category|caste)\\b", I),
        "mobile" to Regex("\\b(?:mobile|phone|contact)(?:\\s*(?:no|number))?\\b\\.?", I),
        "address" to Regex("\\b(?:address|village)\\b", I),
        "school" to Regex("\\b(?:name of (?:the )?(?:school|institution|institute)|school'?s? name|school|institution)\\b", I),
        "board" to Regex("\\b(?:board|name of (?:the )?board)\\b", I),
        "passYear" to Regex("\\b(?:year of passing|passing year)\\b", I),
        "boardRoll" to Regex("\\broll\\s*(?:no|number|code)?\\b\\.?", I),
        "regNo" to Regex("\\b(?:regd?|registration)\\.?\\s*(?:no|number)?\\b\\.?", I),
        "totalMarks" to Regex("\\b(?:grand total|total marks?(?: secured| obtained)?|marks secured|aggregate|total)\\b", I),
        "maxMarks" to Regex("\\b(?:full marks|max(?:imum)?\\.? marks)\\b", I),
        "percent" to Regex("\\b(?:percentage|percent)\\b", I),
        "grade" to Regex("\\b(?:grade|division)\\b", I),
        "barcode" to Regex("\\b(?:bar\\s?code(?:\\s*no)?|application\\s*(?:no|number|id)|reference\\s*(?:no|number))\\b\\.?", I),
        "pen" to Regex("\\bpen(?:\\s*(?:no|number|id))?\\b\\.?", I),
        "apaar" to Regex("\\bapaar(?:\\s*id)?\\b", I),
        "stream" to Regex("\\bstream\\b", I),
    )

    /**
     * When a line contains any of these words, labels at column 0 are kept even without a
     * following separator (see labelsOnLine).
     */
    private val HEADING = Regex(
        "\\b(?:certificate|examination|mark\\s*sheet|statement of marks|application form|admission form)\\b", I
    )
    // Leading separator junk to strip from each value.
    private val SEP = Regex("^[\\s:;.\\-\u2013\u2014|=>]+")

    /**
     * Order matters because only the first matching subject on a line is used: "social" comes
     * before "science", so "Social Science" goes to mSocial.
     */
    private val SUBJECTS: List<Pair<String, Regex>> = listOf(
        "mSocial" to Regex("\\bsocial\\b", I),
        "mEnglish" to Regex("\\benglish\\b", I),
        "mMaths" to Regex("\\bmath(?:s|ematics)?\\b", I),
        "mScience" to Regex("\\bscience\\b", I),
        "mOdia" to Regex("\\b(?:odia|oriya|hindi|sanskrit)\\b", I),
    )

    /**
     * Index plus one is the month number; the date patterns capture only these three-letter
     * prefixes, so indexOf finds a match there.
     */
    private val MONTHS = listOf("jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec")

    /* ── Value cleaners ──────────────────────────────────────────────────────── */

    private fun jsNum(x: Double): String = if (x % 1.0 == 0.0) x.toLong().toString() else x.toString()

    /**
     * Returns an ISO yyyy-MM-dd string, or "" when a part is out of range, using the Gregorian
     * leap rule: 2000-02-29 passes, 2100-02-29 fails.
     */
    private fun validDate(y: Int, m: Int, d: Int): String {
        if (y !in 1950..2100 || m !in 1..12 || d < 1) return ""
        val leap = (y % 4 == 0 && y % 100 != 0) || y % 400 == 0
        val dim = intArrayOf(31, if (leap) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)[m - 1]
        return if (d <= dim) "%d-%02d-%02d".format(Locale.US, y, m, d) else ""
    }

    /**
     * The four patterns are tried in order and the first match decides; if that match is an
     * invalid date, the result is "" and later patterns are not tried.
     */
    fun normalizeDate(s: String): String {
        val t = s.lowercase(Locale.US)
        // Year-first numeric dates, for example "2009.08.05" gives 2009-08-05.
        Regex("(\\d{4})[/\\-.](\\d{1,2})[/\\-.](\\d{1,2})").find(t)?.let {
            return validDate(it.groupValues[1].toInt(), it.groupValues[2].toInt(), it.groupValues[3].toInt())
        }
        // Day-first numeric dates, where runs of spaces also separate; "08/05/2009" is read as 8
        // May, never as August 5.
        Regex("(\\d{1,2})[/\\-. ]+(\\d{1,2})[/\\-. ]+(\\d{4})").find(t)?.let {
            // dd/mm/yyyy
            return validDate(it.groupValues[3].toInt(), it.groupValues[2].toInt(), it.groupValues[1].toInt())
        }
        // Day, then month name (only its first three letters count), then year, with an optional
        // ordinal: "12th March 2008" gives 2008-03-12.
        Regex("(\\d{1,2})(?:st|nd|rd|th)?[\\s\\-/.,]*(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)[a-z]*[\\s\\-/.,]*(\\d{4})").find(t)?.let {
            return validDate(it.groupValues[3].toInt(), MONTHS.indexOf(it.groupValues[2]) + 1, it.groupValues[1].toInt())
        }
        // Month-name-first form, for example "Mar 12, 2008".
        Regex("(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)[a-z]*[\\s\\-/.,]*(\\d{1,2})(?:st|nd|rd|th)?[\\s\\-/.,]*(\\d{4})").find(t)?.let {
            return validDate(it.groupValues[3].toInt(), MONTHS.indexOf(it.groupValues[1]) + 1, it.groupValues[2].toInt())
        }
        return ""
    }

    /**
     * Keeps letters, spaces, dots and apostrophes, strips stacked honorifics and title-cases each
     * word: "MR. RAJ  KUMAR-2" becomes "Raj Kumar".
     */
    fun cleanName(s: String): String {
        var t = s.replace(Regex("[^A-Za-z .']"), " ").replace(Regex("\\s+"), " ").trim()
        t = t.replace(
            Regex("^(?:(?:mr|mrs|ms|miss|master|sri|shri|smt|km|kumari)\\.?\\s+)+", I), ""
        )
        // Only edge dots, apostrophes and spaces are trimmed here, so inner initials like "R. K."
        // keep their dots.
        t = t.replace(Regex("^[.' ]+|[.' ]+$"), "")
        return t.split(" ").filter { it.isNotEmpty() }
            .joinToString(" ") { w -> w[0].uppercase(Locale.US) + w.substring(1).lowercase(Locale.US) }
    }

    /**
     * Unsigned integers and decimals in order of appearance; minus signs are ignored.
     */
    private fun numbersIn(s: String): List<Double> =
        Regex("\\d+(?:\\.\\d+)?").findAll(s).map { it.value.toDouble() }.toList()

    /**
     * Returns "" to mean nothing usable was found. The out map is passed in so the name and
     * totalMarks cases can fill fatherName, gender or maxMarks, but only while those are still
     * empty.
     */
    private fun cleanValue(field: String, raw: String, out: MutableMap<String, String>): String {
        val v = raw.replace(SEP, "").replace(Regex("\\s+"), " ").trim()
        if (v.isEmpty()) return ""
        when (field) {
            "studentName", "fatherName", "motherName" -> {
                // Splits "Raj Kumar S/O Hari Das" into name, relation word and the remainder; the
                // lazy first group stops at the first relation word.
                val rel = Regex("^(.*?)\\s*\\b(s\\s*/\\s*o|d\\s*/\\s*o|son of|daughter of|c\\s*/\\s*o)\\b\\s*(.*)$", I).find(v)
                // Only the student name is split on a relation; father and mother labels keep the
                // whole cleaned value.
                if (field == "studentName" && rel != null) {
                    if (out["fatherName"].isNullOrEmpty() && rel.groupValues[3].isNotEmpty()) {
                        out["fatherName"] = cleanName(rel.groupValues[3])
                    }
                    if (out["gender"].isNullOrEmpty()) {
                        // A relation starting with d or containing "daughter" gives FEMALE; s/o,
                        // son of and c/o all give MALE.
                        out["gender"] = if (Regex("^d|daughter", I).containsMatchIn(rel.groupValues[2])) "FEMALE" else "MALE"
                    }
                    return cleanName(rel.groupValues[1])
                }
                return cleanName(v)
            }
            "dob" -> return normalizeDate(v)
            "gender" -> {
                val g = v.lowercase(Locale.US)
                return when {
                    // Anchored at the start, so "F", "f." or "Female" match, but a value beginning
                    // with other words does not.
                    Regex("^(female|girl|f\\b)").containsMatchIn(g) -> "FEMALE"
                    Regex("^(male|boy|m\\b)").containsMatchIn(g) -> "MALE"
                    else -> ""
                }
            }
            "category" -> {
                // Takes the first letters-only token: "OBC (NCL)" gives OBC, "General" gives Gen,
                // and anything else gives "".
                val c = v.uppercase(Locale.US).replace(Regex("[^A-Z]"), " ").trim().split(" ")[0]
                return when (c) {
                    "SC", "ST", "OBC", "SEBC" -> c
                    "GEN", "GENERAL", "UR", "UNRESERVED" -> "Gen"
                    else -> ""
                }
            }
            "mobile" -> {
                // Spaces and hyphens are removed first, so "98765 43210" gives 9876543210; a digit
                // on either side of the ten digits rejects that position.
                val m = Regex("(?:^|\\D)([6-9]\\d{9})(?!\\d)").find(v.replace(Regex("[\\s\\-]"), ""))
                return m?.groupValues?.get(1) ?: ""
            }
            "barcode", "regNo", "boardRoll" -> {
                // Needs at least four characters; the match stops at the first space or other
                // punctuation, and the result is uppercased.
                val m = Regex("^[A-Za-z0-9][A-Za-z0-9/\\-]{3,}").find(v)
                return m?.value?.uppercase(Locale.US) ?: ""
            }
            "grade" -> {
                // "a+ (outstanding)" gives A+; a value starting with a digit, such as "1st
                // division", gives "".
                val m = Regex("^([A-Za-z][A-Za-z0-9+]*)").find(v)
                return m?.groupValues?.get(1)?.uppercase(Locale.US) ?: ""
            }
            "totalMarks" -> {
                // Numbers outside 10–2000 are dropped. With two or more left, the first two are
                // read as obtained and out of: "452 / 600" gives total 452 and, if still unset,
                // max 600.
                val nums = numbersIn(v).filter { it in 10.0..2000.0 }
                if (nums.isEmpty()) return ""
                if (nums.size >= 2 && out["maxMarks"].isNullOrEmpty()) {
                    out["maxMarks"] = jsNum(maxOf(nums[0], nums[1]))
                }
                return jsNum(if (nums.size >= 2) minOf(nums[0], nums[1]) else nums[0])
            }
            "maxMarks" -> {
                val mm = numbersIn(v).firstOrNull { it in 10.0..2000.0 }
                return mm?.let { jsNum(it) } ?: ""
            }
            "percent" -> {
                // The first number in (0, 100]; a 0 is skipped rather than returned.
                val pp = numbersIn(v).firstOrNull { it > 0 && it <= 100 }
                return pp?.let { jsNum(it) } ?: ""
            }
            "passYear" -> {
                // A standalone year from 1900 to 2099; the first one wins.
                val y = Regex("\\b(?:19|20)\\d{2}\\b").find(v)
                return y?.value ?: ""
            }
            "pen" -> {
                val p = Regex("\\b\\d{8,12}\\b").find(v)
                return p?.value ?: ""
            }
            "apaar" -> {
                // Whitespace is removed so a grouped "1234 5678 9012" is found; the first 12-digit
                // run is taken.
                val a = Regex("\\d{12}").find(v.replace(Regex("\\s"), ""))
                return a?.value ?: ""
            }
            "stream" -> {
                val s = Regex("\\b(science|commerce|arts)\\b", I).find(v)
                return s?.groupValues?.get(1)?.let { it[0].uppercase(Locale.US) + it.substring(1).lowercase(Locale.US) } ?: ""
            }
            else -> return v
        }
    }

    /**
     * Drops year-like numbers, keeps values up to 100, removes one 100 as full marks when at least
     * two remain, and returns the last: "English 100 33 78" gives 78.
     */
    fun subjectMark(line: String): String {
        val nums = numbersIn(line.replace(Regex("\\b(?:19|20)\\d{2}\\b"), " "))
            .filter { it <= 100 }.toMutableList()
        if (nums.size >= 2) {
            val i = nums.indexOf(100.0)
            if (i >= 0) nums.removeAt(i)
        }
        return if (nums.isEmpty()) "" else jsNum(nums.last())
    }

    /* ── Public API ──────────────────────────────────────────────────────────── */

    /**
     * Parse certificate/form text into a map of admission-form field keys: label-based
     * capture plus header heuristics. Values are OCR-tolerant; no field is reported unless
     * something was actually found.
     */
    fun parse(text: String): Map<String, String> {
        // Curly quotes, backticks and acute accents become a plain apostrophe so patterns like
        // "father's" match.
        val raw = text.replace(Regex("[\u2019\u2018`\u00b4]"), "'")
        // Blank lines are dropped, so "next line" below means the next non-empty line.
        val lines = raw.split(Regex("\\r?\\n"))
            .map { it.replace(Regex("\\s+"), " ").trim() }
            .filter { it.isNotEmpty() }

        // Insertion order follows discovery, and a field with a non-empty value is never
        // overwritten by a later label.
        val out = LinkedHashMap<String, String>()

        lines.forEachIndexed { i, line ->
            val labels = labelsOnLine(line)
            labels.forEachIndexed { idx, f ->
                if (!out[f.field].isNullOrEmpty()) return@forEachIndexed
                // Later labels of the same field are skipped, so a repeated word does not cut the
                // value short.
                val next = labels.drop(idx + 1).firstOrNull { it.field != f.field }
                // The value runs from the end of this label to the start of the next label of
                // another field on the same line. This lets "Name: X Roll No: 123" fill two fields,
                // and keeps "School: Govt High School" whole.
                var candidate = line.substring(f.end, next?.start ?: line.length)
                // True when only separators or spaces follow the label, as in "Name :".
                val trailingEmpty = candidate.replace(SEP, "").trim().isEmpty()
                // Value on the next line: only when this labels the whole label-only line.
                if (trailingEmpty) {
                    // The next line is borrowed only when this is the sole label on its line and
                    // the next line has no label of another field. Otherwise a following "Father's
                    // name: Y" would be read as this field's value.
                    if (labels.size == 1 && i + 1 < lines.size && labelsOnLine(lines[i + 1]).all { it.field == f.field }) {
                        // The borrowed line is still processed again on its own turn, where it may
                        // also be scanned for subject marks.
                        candidate = lines[i + 1]
                    }
                }
                // A rejected value, such as an invalid date, leaves the field open for a later
                // line.
                val v = cleanValue(f.field, candidate, out)
                if (v.isNotEmpty()) out[f.field] = v
            }

            // Subject marks only on lines without labels or with nothing but total/max labels.
            val onlyMarks = labels.all { it.field == "totalMarks" || it.field == "maxMarks" }
            // True also for lines with no labels at all; at most one subject is tried per line
            // because of the break, even when no mark is found.
            if (onlyMarks) {
                for ((key, re) in SUBJECTS) {
                    if (out[key].isNullOrEmpty() && re.containsMatchIn(line)) {
                        // When mSocial is already set, a "Social Science" line would reach this
                        // key; skipping it keeps the social mark out of mScience.
                        if (key == "mScience" && Regex("\\bsocial\\b", I).containsMatchIn(line)) continue
                        val mk = subjectMark(line)
                        if (mk.isNotEmpty()) out[key] = mk
                        break
                    }
                }
            }
        }

        // Joined with newlines so the fallbacks below can match across the text while still seeing
        // line ends.
        val all = lines.joinToString("\n")

        // Student name from the certificate standard sentence.
        if (out["studentName"].isNullOrEmpty()) {
            // The name stops at a comma, a relation or verb word, or a line end: "certify that Sri
            // Raj Kumar son of …" gives Raj Kumar.
            Regex(
                "certify that\\s+(?:(?:mr|miss|ms|master|sri|km|kumari)\\.?\\s+)?([A-Za-z][A-Za-z .]+?)(?:,|\\s+(?:son|daughter|s\\s*/\\s*o|d\\s*/\\s*o|of|bearing|roll|has|with|born)\\b|\\n|$)",
                I,
            ).find(all)?.let { out["studentName"] = cleanName(it.groupValues[1]) }
        }

        // Board detection from any line.
        val board = out["board"] ?: ""
        // A label value that is not one of the three canonical names triggers a scan of the whole
        // text, in the order BSE Odisha, CBSE, ICSE.
        if (board.isEmpty() || !board.matches(Regex("^(BSE Odisha|CBSE|ICSE)$"))) {
            when {
                Regex(
                    "board of secondary education,?\\s*odisha|\\bb\\.?s\\.?e\\.?,?\\s*odisha", I
                ).containsMatchIn(all) -> out["board"] = "BSE Odisha"
                Regex("central board of secondary education|\\bcbse\\b", I).containsMatchIn(all) -> out["board"] = "CBSE"
                Regex("indian school certificate|\\bicse\\b|\\bcisce\\b", I).containsMatchIn(all) -> out["board"] = "ICSE"
                // With no known board in the text, the label text is kept, title-cased and cut to
                // 60 characters.
                board.isNotEmpty() -> out["board"] = cleanName(board).take(60)
            }
        }

        // Year of passing next to "Examination ... 20xx".
        if (out["passYear"].isNullOrEmpty()) {
            // The year must follow "examination" within 40 characters on the same line, for
            // example "Certificate Examination, 2024".
            Regex("examination[^\\n]{0,40}?\\b((?:19|20)\\d{2})\\b", I).find(all)?.let { out["passYear"] = it.groupValues[1] }
        }

        // Fallback: first Indian mobile number anywhere.
        if (out["mobile"].isNullOrEmpty()) {
            // Only spaces and hyphens are removed, so newlines still keep numbers on different
            // lines apart.
            Regex("(?:^|\\D)([6-9]\\d{9})(?!\\d)").find(all.replace(Regex("[ \\-]"), ""))?.let { out["mobile"] = it.groupValues[1] }
        }

        // Gender inference from son/daughter-of wording anywhere in the text.
        if (out["gender"].isNullOrEmpty() && Regex("\\bdaughter\\b|\\bd\\s*/\\s*o\\b", I).containsMatchIn(all)) out["gender"] = "FEMALE"
        else if (out["gender"].isNullOrEmpty() && Regex("\\bson of\\b|\\bs\\s*/\\s*o\\b", I).containsMatchIn(all)) out["gender"] = "MALE"

        // Derive percentage when total + max are present but the percent word was missing.
        if (out["percent"].isNullOrEmpty() && !out["totalMarks"].isNullOrEmpty() && !out["maxMarks"].isNullOrEmpty()) {
            val t = out["totalMarks"]?.toDoubleOrNull()
            val mx = out["maxMarks"]?.toDoubleOrNull()
            // For example, total 452 and max 600 give 452000 / 600 ≈ 753.3, which rounds to 753
            // and prints as 75.3. The check t <= mx prevents values over 100.
            if (t != null && mx != null && mx > 0 && t <= mx) {
                out["percent"] = "%.1f".format(Locale.US, (Math.round(t * 1000 / mx) / 10.0))
            }
        }

        return out
    }

    /**
     * Collects every match of every label pattern and sorts by start, longest first. It then keeps
     * greedily only matches that do not overlap a kept one, so "Father's name" wins over the
     * "name" inside it.
     */
    private fun labelsOnLine(line: String): List<Lab> {
        val found = ArrayList<Lab>()
        for ((field, re) in LABELS) {
            for (m in re.findAll(line)) found.add(Lab(field, m.range.first, m.range.last + 1))
        }
        // By position, longest first at the same start, then drop overlapped ones.
        found.sortWith(compareBy<Lab> { it.start }.thenByDescending { it.end - it.start })
        val kept = ArrayList<Lab>()
        for (f in found) {
            if (kept.none { f.start < it.end && f.end > it.start }) kept.add(f)
        }
        // At line start, only accept label when it's a real header (" : " follows) or header context.
        val heading = HEADING.containsMatchIn(line)
        // A label at column 0 survives only if a separator follows or the line has a heading word;
        // "Total 450" at line start is dropped, which leaves the line open for subject marks.
        return kept.filter { f ->
            val isSepAfter = Regex("^\\s*[:\\-=|\u2013]").containsMatchIn(line.substring(f.end))
            isSepAfter || f.start != 0 || heading
        }
    }
}
