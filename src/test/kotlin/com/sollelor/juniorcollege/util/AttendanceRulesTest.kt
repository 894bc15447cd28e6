/*
 * Checks two student rules on fixed records: AbsenceStreaks, which reports students whose latest
 * marked days are absences in a row, and DuplicateFinder, which groups students who share a name
 * and either a parent mobile or a father's name. Names are compared without regard to case,
 * spacing or a dot, and mobiles by their last ten digits.
 */
package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus.ABSENT
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus.PRESENT
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttendanceRulesTest {

    @Test
    fun absenceStreaksCountTheLatestMarkedDaysInARow() {
        // updatedAt breaks ties between two rows for one student and date; the later row wins, as
        // student 3 shows.
        fun r(id: Long, date: String, absent: Boolean, at: Long = 0) = AttendanceEntity(studentId = id, date = date, status = if (absent) ABSENT else PRESENT, updatedAt = at)
        val recs = listOf(
            // 1: present, then absent three marked days (a Sunday between is no break).
            r(1, "2025-06-05", false), r(1, "2025-06-06", true), r(1, "2025-06-07", true), r(1, "2025-06-09", true),
            // 2: only two absences in a row.
            r(2, "2025-06-06", true), r(2, "2025-06-07", false), r(2, "2025-06-08", true), r(2, "2025-06-09", true),
            // 3: three absences, but the last day was corrected to present.
            r(3, "2025-06-07", true), r(3, "2025-06-08", true), r(3, "2025-06-09", true, 1), r(3, "2025-06-09", false, 2),
        )
        // Only student 1 reaches three in a row, counted over marked days only. Student 2 stops at
        // two, and student 3's correction to present ends the run. The streak keeps its last date.
        assertEquals(mapOf(1L to AbsenceStreaks.Streak(3, "2025-06-09")), AbsenceStreaks.compute(recs))
    }

    @Test
    fun duplicatesShareANameAndTheParentMobileOrTheFather() {
        fun s(id: Long, name: String, mobile: String = "", father: String = "") = StudentEntity(id = id, studentName = name, mobileNo1 = mobile, fatherName = father)
        val groups = DuplicateFinder.find(listOf(
            s(1, "Asha  Patra", "98765 43210"), s(2, "asha patra", "+91 9876543210"), s(3, "Asha Patra", "9000000000"),
            s(4, "R. Das", father = "K Das"), s(5, "R Das", father = "k das"), s(6, "R Das", father = "M Das"),
        ))
        // Asha 1 and 2 match on 9876543210 once the spaces and +91 are stripped. Student 3 has
        // another number. R Das 4 and 5 match on the father K Das, so their group has an empty
        // mobile key. Student 6's father differs.
        assertEquals(listOf("9876543210" to listOf(1L, 2L), "" to listOf(4L, 5L)), groups.map { g -> g.parentMobile to g.students.map { it.id } })
    }
}
