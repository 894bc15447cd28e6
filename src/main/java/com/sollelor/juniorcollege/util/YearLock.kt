package com.sollelor.juniorcollege.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Closed academic years. A session runs from June to May (see [YearReport.sessionStartYear]); once
 * the next session has begun, and the classes have been promoted into it, the records of the
 * earlier sessions (marks, fee payments, staff attendance) are read-only.
 */
object YearLock {

    /**
     * True when [date] (ISO or any form [FlexibleDate] reads) falls in a session before the
     * current one. A blank or unreadable date is never locked.
     */
    fun locked(date: String?): Boolean {
        val iso = date?.let { FlexibleDate.normalizeToIso(it) } ?: return false
        val session = YearReport.sessionStartYear(iso)
        val current = YearReport.sessionStartYear(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
        return session in 1 until current
    }

    /** The guard before a write: true when a change dated [date] must be refused. */
    fun refuse(date: String?): Boolean = locked(date)
}
