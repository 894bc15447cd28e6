package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StaffAttendanceRepository
import com.sollelor.juniorcollege.data.repository.StaffRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.data.repository.TimetableRepository
import com.sollelor.juniorcollege.util.TimetableBuilder
import com.sollelor.juniorcollege.util.TimetableClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Backs the timetable screen: periods, substitutions, bell timings and the per-class timetable builder. */
class TimetableViewModel(
    internal val timetableRepository: TimetableRepository,
    staffRepository: StaffRepository,
    masterRepository: MasterRepository,
    staffAttendanceRepository: StaffAttendanceRepository,
    studentRepository: StudentRepository,
    private val examModuleRepository: ExamModuleRepository,
    private val actorName: String,
) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the query alive for 5 s after the last collector leaves, so a
     * quick resubscribe does not restart it.
     */
    // Removed periods are soft-deleted rows; only the live ones are shown and built on.
    val periods = timetableRepository.observePeriods().map { ps -> ps.filter { !it.isDeleted } }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val entries = timetableRepository.observeEntries().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val substitutions = timetableRepository.observeSubstitutions().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val plans = timetableRepository.observePlans().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val allStaff = staffRepository.observeAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val classes = masterRepository.classes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val streams = masterRepository.allStreams().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val sections = masterRepository.sections().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** The saved days & breaks layout, parsed against the current periods. */
    val layout = combine(
        timetableRepository.observeLayoutJson(), periods,
    ) { json, pds -> TimetableBuilder.parseLayout(json, pds.size) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), TimetableBuilder.parseLayout(null, 0))

    /** Date-specific special timings, keyed by date. */
    val special = timetableRepository.observeSetting("timetable:special").map(TimetableClock::parseSpecial)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /** Saved bell timings, keyed by bell key. */
    val bells = timetableRepository.observeSetting("timetable:bells").map(TimetableClock::parseBells)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /** A group exists only for a class, stream and section with at least one active student. */
    val groups = combine(studentRepository.observeAllActive(), classes, streams, sections) { students, cl, st, se ->
        loadTimetableGroups(students, cl, st, se)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val subjectsByKind = MutableStateFlow<Map<String, List<Pair<String, String>>>>(emptyMap())

    /**
     * The date defaults to today in the device time zone. Locale.US keeps the digits ASCII,
     * matching the stored date keys.
     */
    val date = MutableStateFlow(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
    /**
     * flatMapLatest drops the previous date's query when the date changes. If a staff member has
     * several logs, the last one's status wins.
     */
    val staffStatus = date.emitStaffAttendance(staffAttendanceRepository).toStatusByStaffId()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // Build preview (not saved until accepted)
    val preview = MutableStateFlow<Pair<List<TtGroup>, TimetableBuilder.Result>?>(null)
    val message = MutableStateFlow<String?>(null)

    init {
        viewModelScope.launch {
            // This runs alongside the subject load, and neither waits for the other.
            timetableRepository.ensureDefaultPeriods()
        }
        // Non-deleted subjects as (name, category) pairs, grouped by upper-cased stream, for the default builder plan.
        viewModelScope.launch {
            // Subjects are read once, so ones added later appear only after the view model is
            // recreated.
            subjectsByKind.value = examModuleRepository.getSubjects().filter { !it.isDeleted }
                .sortedBy { it.name }
                .groupBy({ it.stream.uppercase(Locale.ROOT) }, { it.name to it.category })
        }
    }

    /** Save bells for the given keys (value null clears them) and drop the build preview. */
    fun saveBells(keys: List<String>, value: TimetableClock.Bells?, done: String) {
        viewModelScope.launch {
            // LinkedHashMap keeps the existing key order in the saved JSON.
            val all = LinkedHashMap(bells.value)
            // A null value clears every listed key instead of setting it.
            keys.forEach { k -> if (value == null) all.remove(k) else all[k] = value }
            timetableRepository.saveSetting("timetable:bells", TimetableClock.bellsJson(all))
            preview.value = null
            message.value = done
        }
    }

    /** Select the date whose staff attendance feeds [staffStatus]. */
    fun setDate(value: String) { date.value = value }

    /** Persist one cell of a class's timetable grid. */
    fun setCell(classId: Long, streamId: Long, sectionId: Long, day: Int, period: Int, subject: String, teachers: List<Long>, ss: List<Long>) { viewModelScope.launch { timetableRepository.setCell(classId, streamId, sectionId, day, period, subject, teachers, ss) } }
    /** Record a substitute for the absent teacher's period on [onDate]. */
    fun assign(entry: TimetableEntryEntity, absentStaffId: Long, substituteStaffId: Long, onDate: String, note: String) { viewModelScope.launch { timetableRepository.assignSubstitute(onDate, entry.period, entry.classId, entry.streamId, entry.sectionId, absentStaffId, substituteStaffId, note, actorName) } }

    /** Save (or clear, when [value] is null) the special timing for this date. */
    fun saveSpecial(date: String, value: TimetableClock.Special?) {
        viewModelScope.launch {
            // This date is the parameter, not the date flow.
            val updated = special.value.toMutableMap().also { if (value == null) it.remove(date) else it[date] = value }
            timetableRepository.saveSetting("timetable:special", TimetableClock.specialJson(updated))
            message.value = if (value == null) "Special timings removed" else "Special timings saved for this date"
        }
    }
    /** Delete a substitution row. */
    fun removeSubstitution(sub: SubstitutionEntity) { viewModelScope.launch { timetableRepository.removeSubstitution(sub) } }

    /** Save the edited periods and remove the cleared ones. */
    fun savePeriods(kept: List<TimetablePeriodEntity>, removed: List<Int>) { viewModelScope.launch { timetableRepository.savePeriods(kept, removed) } }

    /** Save the days & breaks layout and clear the build preview. */
    fun saveLayout(l: TimetableBuilder.Layout) { viewModelScope.launch { timetableRepository.saveLayout(l); preview.value = null; message.value = "Days & breaks saved" } }

    /** Stored plan for (class, stream, section), falling back to the default plan for the stream's subjects. */
    fun planFor(g: TtGroup, streamName: String): List<TimetableBuilder.Item> {
        // Rows are sorted by subject so the plan lists in a stable order.
        val rows = plans.value.filter { it.classId == g.classId && it.streamId == g.streamId && it.sectionId == g.sectionId }
            .sortedBy { it.subject }
        if (rows.isNotEmpty()) return rows.map { TimetableBuilder.Item(it.subject, it.periodsPerWeek, it.teachers()) }
        // The stream name is matched case-insensitively, and anything not containing "commerce"
        // falls back to SCIENCE. Both keys match the upper-cased stream groups built in init.
        val kind = if (streamName.contains("commerce", true)) "COMMERCE" else "SCIENCE"
        return TimetableBuilder.defaultPlan(subjectsByKind.value[kind] ?: emptyList())
    }

    /**
     * This is true only for stored rows, while planFor falls back to the default plan.
     */
    fun hasSavedPlan(g: TtGroup): Boolean = plans.value.any { it.classId == g.classId && it.streamId == g.streamId && it.sectionId == g.sectionId }

    fun savePlan(g: TtGroup, items: List<TimetableBuilder.Item>, label: String) {
        viewModelScope.launch {
            // Rows with a blank subject are never saved.
            timetableRepository.savePlan(g.classId, g.streamId, g.sectionId, items.filter { it.subject.isNotBlank() }); message.value = "Plan saved for $label"
        }
    }

    fun copyPlan(items: List<TimetableBuilder.Item>, others: List<TtGroup>) {
        viewModelScope.launch {
            // The same filtered items go to every target group, and the count in the message is
            // the number of groups.
            others.forEach { timetableRepository.savePlan(it.classId, it.streamId, it.sectionId, items.filter { it.subject.isNotBlank() }) }; message.value = "Plan copied to ${others.size} other class(es)"
        }
    }

    /** Build a preview timetable for the chosen classes around the other classes' existing teacher and subject slots. */
    fun build(chosen: List<TtGroup>, plansNow: Map<String, List<TimetableBuilder.Item>>, labels: Map<String, String>, seed: Int, clock: TimetableClock.Clock) {
        viewModelScope.launch {
            val layoutNow = layout.value
            val slots = TimetableBuilder.slots(layoutNow, periods.value.map { it.number })
            val busy = HashMap<Long, MutableList<TimetableClock.Window>>()
            // Existing slots of the chosen classes are left out because they are about to be
            // rebuilt. Every other class's teachers count as busy during that entry's clock
            // window, keyed by staff id.
            entries.value.filter { e -> chosen.none { it.classId == e.classId && it.streamId == e.streamId && it.sectionId == e.sectionId } }
                .forEach { e -> e.teachers().forEach { busy.getOrPut(it.toLong()) { mutableListOf() }.add(clock.win(e)) } }
            val familyBusy = HashMap<String, MutableList<TimetableClock.Window>>()
            // The key leaves out the section, so all sections of one class and stream share one
            // per-day cap for a subject. Subject names are trimmed and lower-cased, so "Physics "
            // and "physics" count as the same family. Blank subjects are skipped.
            entries.value.filter { e -> e.subject.isNotBlank() && chosen.none { it.classId == e.classId && it.streamId == e.streamId && it.sectionId == e.sectionId } }
                .forEach { e -> familyBusy.getOrPut("${e.classId}|${e.streamId}|${e.subject.trim().lowercase()}") { mutableListOf() }.add(clock.win(e)) }
            // The build runs on Dispatchers.Default so the CPU-heavy work stays off the main
            // thread.
            val res = withContext(Dispatchers.Default) { buildTimetableResult(chosen, slots, busy, familyBusy, seed, labels, plansNow, clock) }
            // The chosen groups are stored with the result so saveBuilt can map result ids back to
            // their groups.
            preview.value = chosen to res
        }
    }

    /** Save a built preview — all classes at once so a failure can't leave a partial timetable. */
    fun saveBuilt(plansNow: Map<String, List<TimetableBuilder.Item>>) {
        // The preview is read before launching; with no preview, nothing is launched.
        val p = preview.value ?: return
        viewModelScope.launch { saveBuilt(p, plansNow) }
    }

}
