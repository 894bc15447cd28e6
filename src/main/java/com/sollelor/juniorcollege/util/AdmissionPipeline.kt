package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.AdmissionKeys
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.EnquiryStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Pure helpers for the admission pipeline: funnel, sources, seats, lost-reason mix,
 * the pending worklist, duplicate detection, government-list matching, per-stage
 * dates and parent messages.
 */
object AdmissionPipeline {

    // ── 1. Funnel (cumulative: a student "reaches" a stage they are at or past) ──

    data class FunnelStep(val label: String, val count: Int, val dropPercent: Int?)

    val FUNNEL_LABELS = listOf("Enquiries", "Confirmed", "SAMS submitted", "Govt selected", "Enrolled")

    /** The furthest funnel depth a student has reached; LEFT rows count the stage they left from. */
    fun reached(e: EnquiryEntity): Int {
        val rank = EnquiryStatus.rank(e.status)
        /**
         * A negative rank falls back to the stage the student left from. A blank or unknown
         * leftFromStage is coerced to 0, so every row counts at least as an enquiry.
         */
        return if (rank >= 0) rank else EnquiryStatus.rank(e.leftFromStage).coerceAtLeast(0)
    }

    fun funnel(list: List<EnquiryEntity>): List<FunnelStep> {
        // Counts are cumulative, so each count is never larger than the one before. Example: 10
        // rows, of which 6 have reached rank 1 or more, give counts 10 and 6.
        val counts = FUNNEL_LABELS.indices.map { i -> list.count { reached(it) >= i } }
        // Drop is integer percent, truncated. With 10 then 6 it is (10-6)*100/10 = 40. The first
        // step, or any step after a zero count, gets null instead of dividing by zero.
        return FUNNEL_LABELS.mapIndexed { i, label ->
            val drop = if (i == 0 || counts[i - 1] == 0) null
            else (counts[i - 1] - counts[i]) * 100 / counts[i - 1]
            FunnelStep(label, counts[i], drop)
        }
    }

    // ── time-in-stage ──

    fun daysBetween(from: String, to: String): Int = try {
        // A fresh formatter on every call, since SimpleDateFormat instances are not thread-safe.
        // Non-lenient parsing rejects out-of-range fields instead of rolling them over.
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
        val a = fmt.parse(from)
        val b = fmt.parse(to)
        // Both dates parse at local midnight, so a span crossing a daylight-saving change is 23 or
        // 25 hours. Rounding turns that into a whole day.
        if (a == null || b == null) 0 else Math.round((b.time - a.time) / 86_400_000.0).toInt()
    } catch (_: Exception) {
        // Unparseable input counts as 0 days, so such rows are never stuck while the thresholds
        // stay above 0.
        0
    }

    /** The date a row was last updated, as yyyy-MM-dd. */
    fun lastTouched(e: EnquiryEntity): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(e.updatedAt))

    // ── 2. Needs action — the pending worklist ──

    data class Pending(
        val confirmedNoSams: List<EnquiryEntity>,
        val awaitingGovtList: List<EnquiryEntity>,   // submitted, no govt result yet
        val notSelected: List<EnquiryEntity>,
        val selectedNotEnrolled: List<EnquiryEntity>,
        val enrolledNotMigrated: List<EnquiryEntity>, // enrolled, no admission number yet
        val tokenHeldLeft: List<EnquiryEntity>,      // token held but student has left
        val stuck: List<EnquiryEntity>               // no progress for too many days
    ) {
        // Stuck rows can also sit in confirmedNoSams or selectedNotEnrolled, so rows are
        // deduplicated by id. awaitingGovtList and notSelected do not add to the total.
        val total get() = (confirmedNoSams + selectedNotEnrolled + enrolledNotMigrated + tokenHeldLeft + stuck)
            .distinctBy { it.id }.size
    }

    fun stuck(list: List<EnquiryEntity>, today: String, settings: Map<String, String>): List<EnquiryEntity> {
        // A missing or non-numeric setting falls back to 5 days for enquiries and 3 days for
        // confirmed or selected rows.
        val enquiryDays = settings["remind:enquiry"]?.toIntOrNull() ?: 5
        val confirmedDays = settings["remind:confirmed"]?.toIntOrNull() ?: 3
        return list.filter {
            // Age is measured from updatedAt, so any edit to a row resets its stuck clock.
            when (EnquiryStatus.normalize(it.status)) {
                "ENQUIRY" -> daysBetween(lastTouched(it), today) >= enquiryDays
                "SELECTED", "CONFIRMED" -> daysBetween(lastTouched(it), today) >= confirmedDays
                else -> false
            }
        }
    }

    fun pending(list: List<EnquiryEntity>, today: String, settings: Map<String, String>): Pending =
        Pending(
            confirmedNoSams = list.filter { EnquiryStatus.normalize(it.status) == "CONFIRMED" },
            awaitingGovtList = list.filter {
                EnquiryStatus.normalize(it.status) == "SAMS_SUBMITTED" && it.govtResult.isBlank()
            },
            notSelected = list.filter {
                EnquiryStatus.normalize(it.status) == "SAMS_SUBMITTED" &&
                    it.govtResult == "NOT_SELECTED"
            },
            selectedNotEnrolled = list.filter {
                EnquiryStatus.normalize(it.status) == "SELECTED"
            },
            enrolledNotMigrated = list.filter {
                EnquiryStatus.normalize(it.status) == "ENROLLED" &&
                    it.admittedAdmissionNo.isBlank()
            },
            tokenHeldLeft = list.filter {
                // A token only counts as held when its amount is positive.
                EnquiryStatus.normalize(it.status) == "LEFT" &&
                    it.tokenAmount > 0 && it.tokenStatus == "HELD"
            },
            stuck = stuck(list, today, settings)
        )

    // ── 3. Source -> conversion ──

    data class SourceRow(val source: String, val total: Int, val enrolled: Int) {
        // Truncated integer percent: 2 enrolled of 3 gives 66.
        val percent get() = if (total == 0) 0 else enrolled * 100 / total
    }

    /**
     * Rank 4 is the Enrolled funnel step. A LEFT row whose leftFromStage ranks 4 therefore still
     * counts as enrolled. Equal percents sort larger sources first.
     */
    fun sourceConversion(list: List<EnquiryEntity>): List<SourceRow> =
        list.groupBy { it.source }
            .map { (src, rows) -> SourceRow(src, rows.size, rows.count { reached(it) >= 4 }) }
            .sortedWith(compareByDescending<SourceRow> { it.percent }.thenByDescending { it.total })

    // ── 4. Seats & shortfall per stream ──

    data class SeatRow(
        val stream: String,
        val seats: Int?,            // null = not set yet (shortfall unknown)
        val confirmedActive: Int,   // confirmed or further along
        val selected: Int,
        val enrolled: Int
    ) {
        // Null while seats are unset. It goes negative when enrolments exceed seats.
        val open get() = seats?.minus(enrolled)
    }

    /**
     * Seat counts are keyed by stream name, not id. Rows whose streamId is not in streamNames
     * appear in no row.
     */
    fun seats(list: List<EnquiryEntity>, streamNames: Map<Long, String>, settings: Map<String, String>): List<SeatRow> =
        streamNames.entries.sortedBy { it.value }.map { (id, name) ->
            val mine = list.filter { it.streamId == id }
            SeatRow(
                stream = name,
                seats = settings[AdmissionKeys.seats(name)]?.toIntOrNull(),
                confirmedActive = mine.count {
                    // LEFT rows are excluded, so students who dropped out do not hold a seat.
                    EnquiryStatus.normalize(it.status) in listOf(
                        "CONFIRMED", "SAMS_SUBMITTED",
                        "SELECTED", "ENROLLED"
                    )
                },
                selected = mine.count { EnquiryStatus.normalize(it.status) == "SELECTED" ||
                    EnquiryStatus.normalize(it.status) == "ENROLLED" },
                enrolled = mine.count { EnquiryStatus.normalize(it.status) == "ENROLLED" }
            )
        }

    // ── 5. Lost reasons among LEFT ──

    fun leftReasons(list: List<EnquiryEntity>): List<Pair<String, Int>> =
        list.filter { EnquiryStatus.normalize(it.status) == "LEFT" }
            .groupingBy { it.leftReason.ifBlank { "Not recorded" } }
            .eachCount()
            .entries
            .sortedByDescending { it.value }
            .map { it.key to it.value }

    // ── 6. Deadlines ──

    /** Days remaining to a phase deadline, or null when the date isn't set. Negative = overdue. */
    fun daysToDeadline(settings: Map<String, String>, phase: Int, today: String): Int? {
        val d = settings[AdmissionKeys.deadline(phase)] ?: ""
        // A missing or blank deadline gives null. A non-blank value that fails to parse gives 0
        // through daysBetween.
        if (d.isBlank()) return null
        return daysBetween(today, d)
    }

    // ── 7. Duplicates ──

    private fun digitsOnly(v: String): String = v.filter { it.isDigit() }.takeLast(10)

    /** Other rows sharing a 10-digit phone number with the given mobiles. */
    fun duplicatesOf(list: List<EnquiryEntity>, mobile: String, mobile2: String, exceptId: Long): List<EnquiryEntity> {
        // Numbers with fewer than 10 digits are dropped, so a blank mobile2 cannot match every
        // other row with a blank mobile2. Keeping the last 10 digits lets numbers with a leading
        // prefix still match.
        val mine = listOf(digitsOnly(mobile), digitsOnly(mobile2)).filter { it.length == 10 }
        if (mine.isEmpty()) return emptyList()
        return list.filter { e ->
            e.id != exceptId &&
                listOf(digitsOnly(e.mobile), digitsOnly(e.mobile2)).any { it in mine }
        }
    }

    // ── 8. Govt-list matching (bulk reconciliation) ──

    fun normalizeRef(ref: String): String = ref.filter { it.isLetterOrDigit() }.uppercase()

    /**
     * Refs may be separated by any run of whitespace, commas or semicolons. Each normalized ref is
     * kept once, so it is reported at most once as unmatched.
     */
    fun parseRefs(text: String): List<String> =
        text.split(Regex("[\\s,;]+")).map { normalizeRef(it) }.filter { it.isNotEmpty() }.distinct()

    /**
     * Matches pasted application numbers against rows that have a SAMS reference and
     * have not left. Every row whose reference is in [refs] is marked selected or not
     * selected according to [selected]. Returns the updated rows (only rows that
     * actually change) plus the refs that matched nothing.
     */
    fun applyGovtList(
        list: List<EnquiryEntity>, refs: List<String>, phase: Int, selected: Boolean, today: String
    ): Pair<List<EnquiryEntity>, List<String>> {
        // Several rows can share one reference, and every one of them is updated. Rows that have
        // left are never matched.
        val byRef = list
            .filter { it.samsRef.isNotBlank() && EnquiryStatus.normalize(it.status) != "LEFT" }
            .groupBy { normalizeRef(it.samsRef) }
        val changed = mutableListOf<EnquiryEntity>()
        val unmatched = mutableListOf<String>()
        for (ref in refs) {
            // Lookup keys are normalized, so refs must already be normalized, as parseRefs does.
            val hits = byRef[ref]
            if (hits.isNullOrEmpty()) {
                unmatched.add(ref)
                continue
            }
            for (hit in hits) {
                // Never overwrite a stage the clerk has already progressed past.
                val rank = EnquiryStatus.rank(hit.status)
                val next = if (selected) {
                    // Rows already at rank 3 or above keep their stage and date. A not-selected
                    // result leaves rows at rank 3 or above untouched.
                    if (rank >= 3) hit else hit.copy(
                        status = "SELECTED", govtResult = "SELECTED",
                        phase = phase, selectedDate = today, stageDate = today
                    )
                } else {
                    if (rank >= 3) hit else hit.copy(
                        govtResult = "NOT_SELECTED", phase = phase
                    )
                }
                changed.add(next)
            }
        }
        // Hits that came out identical to the stored row (data class equality) are dropped, so
        // only real changes are returned.
        return changed.filter { c -> list.first { it.id == c.id } != c } to unmatched
    }

    // ── 10. Per-stage dates ──

    /**
     * Maintains the per-stage date fields: every status change stamps
     * [EnquiryEntity.stageDate] with [today], and the stage dates (confirmedDate,
     * samsDate, selectedDate, enrolledDate, leftDate) fill in only when still blank,
     * so returning to a stage keeps the original date. SAMS submission and selection
     * default the phase to 1 when it is unset; selection also records the govt result.
     */
    fun stampStage(old: EnquiryEntity?, e: EnquiryEntity, today: String): EnquiryEntity {
        val newStage = EnquiryStatus.normalize(e.status)
        val oldStage = old?.let { EnquiryStatus.normalize(it.status) }
        // Editing without a stage change keeps stageDate and all stage dates. A new row (old is
        // null) always gets stamped.
        if (oldStage == newStage) return e.copy(status = newStage)
        var r = e.copy(status = newStage, stageDate = today)
        when (newStage) {
            "CONFIRMED" -> {
                if (r.confirmedDate.isBlank()) r = r.copy(confirmedDate = today)
            }
            "SAMS_SUBMITTED" -> {
                r = r.copy(
                    samsDate = r.samsDate.ifBlank { today },
                    phase = if (r.phase != 0) r.phase else 1
                )
            }
            "SELECTED" -> {
                r = r.copy(
                    govtResult = "SELECTED",
                    selectedDate = r.selectedDate.ifBlank { today },
                    phase = if (r.phase != 0) r.phase else 1
                )
            }
            "ENROLLED" -> {
                if (r.enrolledDate.isBlank()) r = r.copy(enrolledDate = today)
            }
            "LEFT" -> {
                r = r.copy(
                    leftDate = r.leftDate.ifBlank { today },
                    leftFromStage = r.leftFromStage.ifBlank { oldStage?.takeIf { it != "LEFT" } ?: "ENQUIRY" }
                )
            }
        }
        // A student who returns from LEFT re-enters the pipeline: clear the stale
        // left/token markers.
        if (newStage != "LEFT" && oldStage == "LEFT") {
            // tokenAmount is kept; only the token status is cleared.
            r = r.copy(leftDate = "", leftFromStage = "", leftReason = "", tokenStatus = "")
        }
        return r
    }

    // ── 9. Messaging ──

    /** The parent message for a student at his current stage. */
    fun messageFor(e: EnquiryEntity, college: String): String {
        val who = e.studentName
        return when (EnquiryStatus.normalize(e.status)) {
            "CONFIRMED" ->
                "Dear Parent, thank you for confirming the admission of $who at $college. " +
                    "We will now submit the application on the government (SAMS) portal. " +
                    "Please keep your phone reachable."
            "SAMS_SUBMITTED" ->
                "Dear Parent, the application of $who has been submitted on the SAMS portal" +
                    (if (e.samsRef.isNotBlank()) " (reference ${e.samsRef})" else "") +
                    ". We will inform you as soon as the government list is published."
            "SELECTED" ->
                "Dear Parent, good news — $who has been selected in the government list for " +
                    "$college. Please visit the college office to complete the enrolment and fees."
            "ENROLLED" ->
                "Dear Parent, $who is now enrolled at $college. Welcome! " +
                    "Please keep checking for the reporting date and class details."
            else ->
                "Dear Parent, thank you for enquiring about admission of $who at $college. " +
                    "Please visit the college office to complete the admission formalities, " +
                    "or call us for any question. Thank you."
        }
    }
}
