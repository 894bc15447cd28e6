package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.util.TimetableBuilder
import com.sollelor.juniorcollege.util.TimetableClock

/** One grid column: either a timed [period] or a [brk]. */
class GridCol(val period: TimetableClock.Period?, val brk: TimetableBuilder.Break?)
