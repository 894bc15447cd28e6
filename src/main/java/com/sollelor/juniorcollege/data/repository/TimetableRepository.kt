package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.AdmissionSettingDao
import com.sollelor.juniorcollege.data.local.dao.TimetableDao
import com.sollelor.juniorcollege.data.local.entity.AdmissionSettingEntity
import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePlanEntity
import com.sollelor.juniorcollege.util.ActivityLog
import com.sollelor.juniorcollege.util.TimetableBuilder
import com.sollelor.juniorcollege.util.TimetableLogic
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The school timetable: bell-schedule periods, the weekly grid, subject plans
 * and substitutions.
 *
 * The stored layout JSON and other settings live in the generic admission
 * settings key/value store. Grid cells are upserted by class + section + day + period.
 */
class TimetableRepository(
    private val dao: TimetableDao,
    private val settings: AdmissionSettingDao,
) {

    // ── Reads (live) ────────────────────────────────────────────────────────

    fun observePeriods(): Flow<List<TimetablePeriodEntity>> =
        dao.observePeriods()

    fun observeEntries(): Flow<List<TimetableEntryEntity>> =
        // Superseded rows are dropped before the grid sees them.
        dao.observeEntries().map { rows ->
            TimetableLogic.dropSuperseded(rows)
        }

    fun observeSubstitutions(): Flow<List<SubstitutionEntity>> =
        dao.observeSubstitutions()

    fun observePlans(): Flow<List<TimetablePlanEntity>> =
        dao.observePlans()

    /** Raw stored timetable layout JSON ("" if never saved). */
    fun observeLayoutJson(): Flow<String> =
        settings.observeAll().map { all ->
            all.firstOrNull { it.settingKey == "timetable:layout" }?.settingValue.orEmpty()
        }

    /** A generic admission-settings value ("" if never saved). */
    fun observeSetting(key: String): Flow<String> =
        settings.observeAll().map { all -> all.firstOrNull { it.settingKey == key }?.settingValue.orEmpty() }

    suspend fun saveSetting(key: String, value: String) {
        settings.upsert(AdmissionSettingEntity(settingKey = key, settingValue = value, updatedAt = System.currentTimeMillis()))
    }

    suspend fun saveLayout(layout: TimetableBuilder.Layout) {
        settings.upsert(
            AdmissionSettingEntity(
                settingKey = "timetable:layout",
                settingValue = TimetableBuilder.layoutJson(layout),
                updatedAt = System.currentTimeMillis(),
            )
        )
    }

    // ── Bell schedule (periods) ─────────────────────────────────────────────

    /** Seed the default 8-period day when no periods exist yet. */
    suspend fun ensureDefaultPeriods() {
        if (dao.periodCount() > 0) return
        // Each end matches the next start except 12:30–13:15. Both lists must stay the same length
        // because the loop indexes ends by starts.
        val starts = listOf("09:30", "10:15", "11:00", "11:45", "13:15", "14:00", "14:45", "15:30")
        val ends = listOf("10:15", "11:00", "11:45", "12:30", "14:00", "14:45", "15:30", "16:15")
        for (i in starts.indices) {
            // A timestamp of 0 makes any later save of the same period newer.
            dao.upsertPeriod(TimetablePeriodEntity(number = i + 1, label = "Period ${i + 1}", startTime = starts[i], endTime = ends[i], updatedAt = 0L))
        }
    }

    /**
     * Persist the edited period list. [kept] entries are upserted; [removed]
     * period numbers are soft-deleted.
     */
    suspend fun savePeriods(kept: List<TimetablePeriodEntity>, removed: List<Int>) {
        val now = System.currentTimeMillis()
        // Re-saving a kept period also clears any earlier soft delete.
        for (p in kept) dao.upsertPeriod(p.copy(updatedAt = now, isDeleted = false))
        // Period numbers with no stored row are skipped.
        for (n in removed) dao.findPeriod(n)?.let { dao.upsertPeriod(it.copy(updatedAt = now, isDeleted = true)) }
    }

    // ── Weekly grid cells ───────────────────────────────────────────────────

    /** Set one (class,section,day,period) cell to subject + teachers (teachers optional). Blank/empty clears the box. */
    suspend fun setCell(
        classId: Long, streamId: Long, sectionId: Long, day: Int, period: Int, subject: String, teacherIds: List<Long>,
        substituteIds: List<Long>,
    ) {
        // The log is written before the check, so it appears even when nothing is stored.
        ActivityLog.log("timetable", if (subject.isBlank() && teacherIds.isEmpty()) "Box cleared" else "Box changed", "class #$classId sec #$sectionId · day $day · P$period · $subject")
        val now = System.currentTimeMillis()
        val existing = dao.findEntry(classId, streamId, sectionId, day, period)
        // A whitespace-only subject with teachers is not empty, and it is stored as "".
        val empty = subject.isBlank() && teacherIds.isEmpty()
        val primary = teacherIds.firstOrNull()
        val idsCsv = teacherIds.joinToString(",")
        // Sanitise substitutes to subset of selected teachers.
        val subsCsv = substituteIds.filter { id -> teacherIds.contains(id) }.joinToString(",")
        if (existing == null) {
            // Clearing a cell that has no row writes nothing.
            if (!empty) dao.upsertEntry(TimetableEntryEntity(classId = classId, streamId = streamId, sectionId = sectionId, day = day, period = period, subject = subject.trim(), staffId = primary, staffIds = idsCsv, ssIds = subsCsv, updatedAt = now))
        } else {
            // An existing row is overwritten even when cleared. It stays with blank values and
            // isDeleted set, so its id survives a later re-fill.
            dao.upsertEntry(existing.copy(subject = subject.trim(), staffId = primary, staffIds = idsCsv, ssIds = subsCsv, updatedAt = now, isDeleted = empty))
        }
    }

    /** Save a class+stream+section's whole subject plan (ordered rows with period count and optional teachers). */
    suspend fun savePlan(classId: Long, streamId: Long, sectionId: Long, items: List<TimetableBuilder.Item>) {
        val now = System.currentTimeMillis()
        val existing = dao.plansOfGroup(classId, streamId, sectionId)
        // Upsert each, reusing the row of an existing plan with the same subject (case-insensitive).
        items.forEachIndexed { i, item ->
            val old = existing.firstOrNull { it.subject.equals(item.subject.trim(), ignoreCase = true) }
            // Reusing old.id and old.subject keeps the stored casing and revives a soft-deleted
            // match. Two items differing only in case hit the same row, and the later index wins
            // sortOrder.
            dao.upsertPlan(TimetablePlanEntity(id = old?.id ?: 0L, classId = classId, streamId = streamId, sectionId = sectionId, subject = old?.subject ?: item.subject.trim(), periodsPerWeek = item.count, staffIds = item.teachers.joinToString(","), sortOrder = i, updatedAt = now, isDeleted = false))
        }
        // Drop plan subjects that were removed in this edit.
        existing.filter { e -> !e.isDeleted && items.none { it.subject.trim().equals(e.subject, ignoreCase = true) } }
            .forEach { dao.upsertPlan(it.copy(updatedAt = now, isDeleted = true)) }
    }

    // ── Generation + substitutions ──────────────────────────────────────────

    /** Write a generated timetable for one class+stream+section. */
    suspend fun saveBuilt(classId: Long, streamId: Long, sectionId: Long, cells: Collection<TimetableBuilder.Cell>) {
        ActivityLog.log("timetable", "Auto-built timetable saved", "class #$classId sec #$sectionId · ${cells.size} periods")
        val now = System.currentTimeMillis()
        // If two stored rows share a day and period, associateBy keeps the last one.
        val existing = dao.entriesOfGroup(classId, streamId, sectionId).associateBy { it.day to it.period }
        val upserts = cells.map { c ->
            val ex = existing[c.day to c.period]
            // Only the builder's fields are carried over. ssIds falls back to the entity
            // default, so substitutes on an overwritten cell are not kept.
            TimetableEntryEntity(
                id = ex?.id ?: 0L, classId = classId, streamId = streamId, sectionId = sectionId,
                day = c.day, period = c.period, subject = c.subject, staffId = c.teachers.firstOrNull(),
                staffIds = c.teachers.joinToString(","), updatedAt = now, isDeleted = false,
            )
        }
        // Soft-delete cells that existed before but weren't reproduced this round.
        val keep = cells.map { it.day to it.period }.toSet()
        // Infix `to` binds tighter than `!in`, so this tests the (day, period) pair against keep.
        // Rows already soft-deleted are not rewritten.
        val stale = existing.values.filter { !it.isDeleted && it.day to it.period !in keep }
            .map { it.copy(updatedAt = now, isDeleted = true) }
        // One batch holds both the rebuilt cells and the stale rows. Rows with a matching slot
        // keep their id, so they update in place rather than duplicate.
        dao.upsertEntries(upserts + stale)
    }

    suspend fun assignSubstitute(date: String, period: Int, classId: Long, streamId: Long, sectionId: Long, originalStaffId: Long?, substituteStaffId: Long, note: String, by: String) {
        val now = System.currentTimeMillis()
        val existing = dao.findSubstitution(date, period, classId, streamId, sectionId)
        // The constructor needs substituteStaffId. The copy then sets every editable field, so a
        // reused row is fully refreshed and revived.
        val row = (existing ?: SubstitutionEntity(date = date, period = period, classId = classId, streamId = streamId, sectionId = sectionId, substituteStaffId = substituteStaffId))
            .copy(originalStaffId = originalStaffId, substituteStaffId = substituteStaffId, note = note.trim(), createdBy = by, updatedAt = now, isDeleted = false)
        dao.upsertSubstitution(row)
    }

    suspend fun removeSubstitution(sub: SubstitutionEntity) {
        dao.upsertSubstitution(sub.copy(isDeleted = true, updatedAt = System.currentTimeMillis()))
    }
}
