/*
 * Checks YearLock against today's session and AcademicSession's course years. The session start
 * year comes from YearReport. Dates from earlier sessions are locked, while the current and later
 * ones stay open. An absent or unreadable date is never refused. AcademicSession maps an admission
 * session and a year label to a session and a course span.
 */
package com.sollelor.juniorcollege.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YearLockTest {

    /**
     * Shifts today by the given days and formats the result as yyyy-MM-dd.
     */
    private fun daysFromNow(days: Int): String {
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.time)
    }

    @Test
    fun earlierSessionsAreClosedTheCurrentOneIsOpen() {
        val sessionStart = YearReport.sessionStartYear(daysFromNow(0))
        assertTrue(YearLock.locked(daysFromNow(-400)))
        // The date is given day-first and is still read.
        assertTrue(YearLock.refuse("31-05-$sessionStart"))      // last day of the previous session
        assertFalse(YearLock.locked("$sessionStart-06-01"))     // first day of this one
        assertFalse(YearLock.refuse(daysFromNow(0)))
        assertFalse(YearLock.locked(daysFromNow(400)))
        // No date, or one that cannot be read, never blocks a change.
        listOf(null, "", "someday").forEach { assertFalse(YearLock.refuse(it)) }
    }

    @Test
    fun academicSessionFollowsTheAdmissionYear() {
        // A two-year course: 2024-25 spans 2024 to 2026.
        assertEquals("2024" to "2026", AcademicSession.courseSpan("2024-25"))
        assertEquals(null, AcademicSession.courseSpan("-"))
        assertEquals("2024-25", AcademicSession.forStudent("2024-25", "1st Year"))
        assertEquals("2025-26", AcademicSession.forStudent("2024-25", "+2 Second Year"))
        // XII counts as the second year, and the year rolls over past the century: 2099-00 becomes
        // 2100-01.
        assertEquals("2100-01", AcademicSession.forStudent("2099-00", "XII"))
    }
}
