package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import com.sollelor.juniorcollege.data.repository.StaffAttendanceRepository
import com.sollelor.juniorcollege.util.TimetableClock

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

private fun Flow<String>.toBellsMap() = map { TimetableClock.parseBells(it) }

/** Parses each stored special-day setting into a map. */
private fun Flow<String>.toSpecialMap() = map { TimetableClock.parseSpecial(it) }

/**
 * The date must be non-null; flatMapLatest drops the previous day's subscription when a new date
 * arrives.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
/** Re-subscribes to the right day's marks every time the date changes. */
internal fun Flow<String?>.emitStaffAttendance(repository: StaffAttendanceRepository) =
    flatMapLatest { repository.observeForDate(it!!) }

/**
 * If a staff member has several rows, the last one's status wins.
 */
internal fun Flow<List<StaffAttendanceEntity>>.toStatusByStaffId() =
    map { rows -> rows.associate { it.staffId to it.status } }
