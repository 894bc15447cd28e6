/*
 * Exercises TimetableLogic's cover rules on one Monday with two periods. Staff ids run 1 to 6 and
 * Farid is inactive. Asha (1) is absent, Esha (5) is on leave, and Bina and Chandan are present,
 * while Dev (4) has no attendance mark. From this, coverNeeds finds the periods left without a
 * teacher, availability and candidatesFor rank who can take one, and planCover assigns them.
 * dropSuperseded resolves section periods against whole-class periods.
 */
package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus.ABSENT
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus.LEAVE
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus.PRESENT
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity
import com.sollelor.juniorcollege.util.TimetableLogic.Availability.AWAY
import com.sollelor.juniorcollege.util.TimetableLogic.Availability.BUSY
import com.sollelor.juniorcollege.util.TimetableLogic.Availability.FREE
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimetableLogicTest {
    /**
     * 2 June 2025 was a Monday, so day 1 entries belong to it.
     */
    private val monday = "2025-06-02"
    private val clock = TimetableClock.Clock(
        listOf(TimetablePeriodEntity(1, "", "9:00", "9:45"), TimetablePeriodEntity(2, "", "9:45", "10:30")),
        TimetableBuilder.Layout(listOf(1, 2, 3, 4, 5, 6), (1..6).associateWith { 2 }, emptyList()),
        emptyMap(), emptyMap(), emptyMap(), emptyMap(),
    )
    private val staff = listOf("Asha", "Bina", "Chandan", "Dev", "Esha", "Farid")
        .mapIndexed { i, n -> StaffEntity(id = i + 1L, name = n, isActive = n != "Farid") }
    private fun entry(cls: Long, period: Int, teachers: String, day: Int = 1) =
        TimetableEntryEntity(classId = cls, streamId = 20, day = day, period = period, subject = "S$cls", staffIds = teachers)
    private val absentP2 = entry(10, 2, "1")
    private val onLeaveP1 = entry(10, 1, "5")
    /**
     * Class 11 P1 is shared by Asha and Chandan, and class 12 P2 is on Tuesday (day 2).
     */
    private val entries = listOf(absentP2, onLeaveP1, entry(11, 2, "2"), entry(11, 1, "1,3"), entry(12, 2, "1", day = 2))
    private fun sub(date: String, period: Int, cls: Long, by: Long) =
        SubstitutionEntity(date = date, period = period, classId = cls, streamId = 20, originalStaffId = 5, substituteStaffId = by)
    /**
     * Dev already covers Esha's Monday P1. The other three covers fall on earlier dates, one of
     * them in May.
     */
    private val subs = listOf(sub(monday, 1, 10, 4), sub("2025-06-01", 1, 13, 3), sub("2025-06-01", 2, 13, 3), sub("2025-05-30", 1, 13, 4))
    private val status = mapOf(1L to ABSENT, 2L to PRESENT, 3L to PRESENT, 5L to LEAVE)

    @Test
    fun coverIsNeededWhereEveryTeacherOfThePeriodIsAway() {
        val needs = TimetableLogic.coverNeeds(entries, monday, status, subs)
        // A period shared with a present teacher goes on; another weekday's periods do not count.
        assertEquals(listOf(onLeaveP1 to LEAVE, absentP2 to ABSENT), needs.map { it.entry to it.reason })
        // Esha's period already has Dev's cover; Asha's has none.
        assertEquals(listOf(4L, null), needs.map { it.substitution?.substituteStaffId })
        assertEquals(1, TimetableLogic.uncoveredCount(entries, monday, status, subs))
        // Only covers in June count: Dev's Monday one, and Chandan's two on 1 June. Dev's May
        // cover is left out.
        assertEquals(mapOf(4L to 1, 3L to 2), TimetableLogic.coversInMonth(subs, monday))
    }

    @Test
    fun candidatesAreTheFreeTeachersWithFewestCoversFirst() {
        // The last need is Asha's P2 in class 10.
        val need = TimetableLogic.coverNeeds(entries, monday, status, subs).last()
        fun at(n: TimetableLogic.CoverNeed) = TimetableLogic.availability(n, monday, staff, entries, subs, status,
            mapOf(11L to "XI"), mapOf(20L to "Sci"), emptyMap(), clock).associate { it.staff.name to (it.availability to it.where) }
        // The absent teacher and inactive staff are left out; teaching or covering at that time is busy.
        assertEquals(mapOf("Chandan" to (FREE to ""), "Dev" to (FREE to ""), "Bina" to (BUSY to "XI Sci"), "Esha" to (AWAY to "on leave")), at(need))
        // At P1 Dev is busy with the cover he already holds.
        assertEquals(BUSY, at(need.copy(entry = onLeaveP1))["Dev"]!!.first)
        val free = TimetableLogic.candidatesFor(need, monday, staff, entries, subs, status, emptyMap(), emptyMap(), emptyMap(),
            clock, TimetableLogic.coversInMonth(subs, monday))
        // Both have one period today, Dev his cover and Chandan the shared class 11 period. Dev
        // comes first because he has fewer covers this month (1 against 2).
        assertEquals(listOf("Dev" to 1, "Chandan" to 1), free.map { it.staff.name to it.loadToday })
        // Dev has no attendance mark today; Chandan is marked present.
        assertEquals(listOf(false, true), free.map { it.attendanceMarked })
        // The plan gives the uncovered period to the fairest free teacher.
        val plan = TimetableLogic.planCover(TimetableLogic.coverNeeds(entries, monday, status, subs), monday, staff, entries,
            subs, status, emptyMap(), emptyMap(), emptyMap(), clock)
        // The already covered P1 gets no plan entry.
        assertEquals(listOf(absentP2 to "Dev"), plan.map { it.first.entry to it.second?.name })
    }

    @Test
    fun aSectionsOwnPeriodSupersedesTheWholeClassAtThatSlot() {
        // Section 7 teaches at the same slot as the whole class, so the whole-class entry is
        // dropped and the other slot stays.
        val whole = entry(10, 1, "1")
        val secA = whole.copy(sectionId = 7, staffIds = "2")
        val otherSlot = whole.copy(period = 2)
        assertEquals(listOf(secA, otherSlot), TimetableLogic.dropSuperseded(listOf(whole, secA, otherSlot)))
    }
}
