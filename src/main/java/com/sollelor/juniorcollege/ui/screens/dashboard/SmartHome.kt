/*
 * Maps a user's set of enabled module keys to a short list of home-screen shortcuts, plus the
 * resolved role name. The shortcut entries are fixed private values shared across the role lists,
 * so an entry such as leave appears in several lists. forModules first asks Modules for a role.
 * The five known role names get hand-picked lists, and any other name or a null role gets a list
 * built from the module keys. Nothing is fetched or cached, and each call rebuilds the list.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.EventSeat
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material.icons.filled.Grading
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PersonAddAlt
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Share

import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.util.Modules

/** Role-aware home shortcuts. Resolved from the already-loaded module set, without any fetch. */
object SmartHome {

  /**
   * Each entry holds a label, an icon and a route; most routes are string literals, and the
   * timetable and student-list routes come from Routes helpers.
   */
  private val attendance = Shortcut("Mark attendance", Icons.Default.EventAvailable, "attendance_mark")
  private val myTimetable = Shortcut("My timetable", Icons.Default.Schedule, Routes.timetable("teacher"))
  private val marks = Shortcut("Enter marks", Icons.Default.EditNote, "class_marks_entry")
  private val leave = Shortcut("Apply for leave", Icons.Default.EventBusy, "leave_requests")
  private val lessonLog = Shortcut("Lesson log", Icons.Default.MenuBook, "lesson_log")
  private val findStudent = Shortcut("Find a student", Icons.Default.PersonSearch, "search")
  private val students = Shortcut("Students", Icons.Default.Groups, Routes.studentList())
  private val feeCollection = Shortcut("Fee collection", Icons.Default.Payments, "fee_collection")
  private val defaulters = Shortcut("Fees pending", Icons.Default.ReceiptLong, "fees_defaulters")
  private val reports = Shortcut("Reports", Icons.Default.BarChart, "reports")
  private val examHub = Shortcut("Exam Section", Icons.Default.Assignment, "exam_hub")
  private val admitCards = Shortcut("Admit cards", Icons.Default.Badge, "exam_admit_cards")
  private val seating = Shortcut("Seating plan", Icons.Default.EventSeat, "seating_plan")
  private val results = Shortcut("Result sheet", Icons.Default.Grading, "exam_result_sheet")
  private val enquiry = Shortcut("Admission enquiry", Icons.Default.PersonAddAlt, "enquiries")
  private val pipeline = Shortcut("Admissions", Icons.Default.FilterAlt, "admission_pipeline")
  private val staffAttendance = Shortcut("Staff attendance", Icons.Default.HowToReg, "staff_attendance")
  private val summary = Shortcut("Today's summary", Icons.Default.Share, "daily_summary")
  private val batchBox = Shortcut("Batch in a Box", Icons.Default.Inventory2, "batch_box")
  private val notices = Shortcut("Notice board", Icons.Default.Campaign, "notices")

  /** Curated shortcuts for the resolved role, bounded to a glanceable row. */
  fun forModules(modules: Set<String>): Pair<String?, List<Shortcut>> {
    val role = Modules.roleOf(modules)
    // Matching is on the exact name string, so a role whose name differs in spelling or case from
    // these five falls to the derived branch, as does a null role. The fixed lists hold five to
    // eight entries.
    val list = when (role?.name) {
      "Teacher" -> listOf(attendance, myTimetable, marks, leave, lessonLog)
      "Reception" -> listOf(enquiry, findStudent, pipeline, students, leave)
      "Accounts" -> listOf(findStudent, feeCollection, defaulters, reports, leave)
      "Exam Section" -> listOf(examHub, marks, admitCards, seating, results, leave)
      "Principal" -> listOf(summary, staffAttendance, batchBox, reports, findStudent, myTimetable, results, notices)
      else -> { // unknown/custom role — derive from the module set
        // The order of the adds sets the display order: attendance first, then one or two entries
        // for each module key present, and leave last. With every listed key present this builds
        // eleven entries, and take(8) keeps attendance through staffAttendance, dropping reports,
        // notices and leave. With only "fees", the result is attendance, feeCollection,
        // defaulters, leave.
        buildList {
          // Attendance and leave are added without a module check, so a set with none of these
          // keys still yields those two entries.
          add(attendance)
          if ("students" in modules) add(findStudent)
          if ("timetable" in modules) add(myTimetable)
          if ("exams" in modules) add(marks)
          if ("fees" in modules) { add(feeCollection); add(defaulters) }
          if ("admissions" in modules) add(enquiry)
          if ("staff" in modules) add(staffAttendance)
          if ("reports" in modules) add(reports)
          if ("notices" in modules) add(notices)
          add(leave)
        }.distinct().take(8)
      }
    }
    // The first value is null when Modules.roleOf returns null, so an unresolved role is reported
    // as null alongside the derived list.
    return role?.name to list
  }
}
