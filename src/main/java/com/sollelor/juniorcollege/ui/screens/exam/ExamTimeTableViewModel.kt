/*
 * Backs an exam time-table editor. Choosing an exam, class and stream loads that stream's
 * subjects, groups them into rows and fills in any saved dates. Date edits go into a map keyed by
 * subject id. save writes that map back entry by entry, and generatePdf turns the dated rows into
 * a sorted PDF and shares it. Each setter calls reload, which cancels any load still running so
 * only the latest selection fills the state.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.PdfExporter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted.Companion.WhileSubscribed
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ExamTimeTableViewModel(
    private val examModuleRepository: ExamModuleRepository,
    private val masterRepository: MasterRepository,
) : ViewModel() {

    /**
     * These flows only start once collected and stay alive for 5 seconds after the last collector
     * leaves. Until then .value is the empty list, which reload and generatePdf read directly.
     */
    val exams = examModuleRepository.observeExams().stateIn(viewModelScope, WhileSubscribed(5000), emptyList())
    val classes = masterRepository.classes().stateIn(viewModelScope, WhileSubscribed(5000), emptyList())
    val streams = masterRepository.allStreams().stateIn(viewModelScope, WhileSubscribed(5000), emptyList())
    private val allSubjects = examModuleRepository.observeSubjects().stateIn(viewModelScope, WhileSubscribed(5000), emptyList())

    val examId = MutableStateFlow<Long?>(null)
    val classId = MutableStateFlow<Long?>(null)
    val streamId = MutableStateFlow<Long?>(null)
    val subjects = MutableStateFlow<List<SubjectEntity>>(emptyList())
    val rows = MutableStateFlow<List<TtRow>>(emptyList())
    /**
     * Subject id to date text; an empty string means no date has been entered yet.
     */
    val dates = MutableStateFlow<Map<Long, String>>(emptyMap())
    val message = MutableStateFlow<String?>(null)
    private var reloadJob: Job? = null

    fun clearMessage() { message.value = null }

    fun setExam(id: Long?) { examId.value = id; reload() }
    fun setClass(id: Long?) { classId.value = id; reload() }
    fun setStream(id: Long?) { streamId.value = id; reload() }

    /**
     * Every subject in a row gets the same date, so the grouped MIL subjects always share one
     * date; the map plus overwrites earlier values for those ids.
     */
    fun setRowDate(subjectIds: List<Long>, date: String) {
        dates.value = dates.value + subjectIds.associateWith { date }
    }

    fun reload() {
        reloadJob?.cancel()
        val e = examId.value; val st = streamId.value
        // Exam and stream are required, while class may stay null and is passed on as null.
        if (e == null || st == null) { subjects.value = emptyList(); rows.value = emptyList(); dates.value = emptyMap(); return }
        reloadJob = viewModelScope.launch {
            // Subjects are tagged by stream type, derived from the selected stream's name.
            val streamKey = when {
                // A stream named, say, "Science A" gives "SCIENCE"; a name with neither word gives
                // "", so only subjects whose stream is "" match.
                streams.value.firstOrNull { it.id == st }?.name.orEmpty().lowercase().contains("science") -> "SCIENCE"
                streams.value.firstOrNull { it.id == st }?.name.orEmpty().lowercase().contains("commerce") -> "COMMERCE"
                else -> ""
            }
            // first() takes a single snapshot, so later subject changes appear only on the next
            // reload.
            val subs = examModuleRepository.observeSubjects().first().filter { it.stream == streamKey }
            subjects.value = subs

            val existing = examModuleRepository.scheduleDates(e, classId.value, st)
            // Only the loaded subjects get entries, with "" where nothing is saved, so dates left
            // from an earlier stream are dropped.
            dates.value = subs.associate { it.id to (existing[it.id] ?: "") }

            // MIL subjects share a single row; every other subject gets its own.
            val mil = subs.filter { it.category == "MIL" }.sortedBy { it.sortOrder }
            val nonMil = subs.filter { it.category != "MIL" }.sortedBy { it.sortOrder }
            rows.value = buildList {
                // With three MIL subjects this adds one row holding all three ids, always placed
                // before the other rows.
                if (mil.isNotEmpty()) add(TtRow("MIL (Odia / Hindi / Alternative English)", mil.map { it.id }))
                nonMil.forEach { add(TtRow(it.name, listOf(it.id))) }
            }
        }
    }

    fun save() {
        val e = examId.value ?: return; val st = streamId.value ?: return
        viewModelScope.launch {
            // Entries are written one after another, blank ones included, and the message is set
            // only after the last write returns.
            dates.value.forEach { (sid, d) -> examModuleRepository.saveScheduleEntry(e, classId.value, st, sid, d) }
            message.value = "Time table saved"
        }
    }

    fun generatePdf(context: Context) {
        val e = examId.value ?: return; val st = streamId.value ?: return
        viewModelScope.launch {
            // Rows without a date are skipped; the rest are ordered by date, then by subject order.
            val datedRows = rows.value.mapNotNull { row ->
                val d = row.subjectIds.mapNotNull { dates.value[it]?.trim().takeUnless { s -> s.isNullOrBlank() } }.firstOrNull().orEmpty()
                // A row's date is the first non-blank trimmed date among its subjects, and its
                // tie-break key is the lowest sortOrder among them, or 0. Rows whose date
                // parseDate can't read sort after every parsed date.
                if (d.isBlank()) null else Triple(d, subjects.value.filter { row.subjectIds.contains(it.id) }.minOfOrNull { it.sortOrder } ?: 0, row.label)
            }.let { rs -> rs.sortedWith(compareBy({ parseDate(it.first)?.time ?: Long.MAX_VALUE }, { it.second })) }
                .map { DocPdf.TimeTableRow(it.first, weekdayOf(it.first), it.third) }
            if (datedRows.isEmpty()) { message.value = "Enter at least one date first"; return@launch }
            val exam = examModuleRepository.getExam(e); val college = masterRepository.collegeDetails().first()
            val uri = DocPdf.timeTable(context, DocPdf.TimeTableData(
                college?.name ?: "Sample Junior College", college?.address ?: "Sample City",
                "Examination Time Table", exam?.name ?: "",
                listOf(streams.value.firstOrNull { it.id == st }?.name ?: "", classId.value?.let { id -> classes.value.firstOrNull { it.id == id }?.name ?: "" } ?: "")
                    .filter { it.isNotBlank() }.joinToString("  —  "), datedRows))
            // A null uri only sets a message and shares nothing.
            if (uri != null) PdfExporter.sharePdf(context, uri) else message.value = "Could not build the PDF"
        }
    }
}
