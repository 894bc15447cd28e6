/*
 * Turns ids and filter values into navigation route strings. Ids go into the path or into a query
 * string, missing ids become -1, and only the report title is URL-encoded; every other value is
 * inserted as given.
 */
package com.sollelor.juniorcollege.ui.nav

import android.net.Uri

/** Parameterised-route builders. */
object Routes {
    fun studentEdit(id: Long) = "student_edit/$id"
    fun studentProfile(id: Long) = "student_profile/$id"
    fun studentAttendanceHistory(id: Long) = "student_attendance_history/$id"
    fun studentFees(id: Long) = "student_fees/$id"
    fun studentExams(id: Long) = "student_exams/$id"
    fun studentSubjects(id: Long) = "student_subjects/$id"
    /**
     * The student id comes before the exam id, so studentExamMarks(5, 9) gives
     * "student_exam_marks/5/9".
     */
    fun studentExamMarks(studentId: Long, examId: Long) = "student_exam_marks/$studentId/$examId"
    fun studentCertificate(id: Long) = "student_certificate/$id"
    fun studentDocuments(id: Long) = "student_documents/$id"
    fun staffAttendanceHistory(id: Long) = "staff_attendance_history/$id"
    fun studentContactLog(id: Long) = "student_contact_log/$id"
    /**
     * With the default, the route is "achievements?studentId=-1", the same -1 used for missing ids
     * elsewhere here.
     */
    fun achievements(studentId: Long = -1L) = "achievements?studentId=$studentId"
    fun enquiryEdit(id: Long) = "enquiry_edit/$id"
    fun admissionForm(id: Long) = "admission_form/$id"
    /**
     * mode is inserted without encoding, so it must not contain '&', '?' or spaces.
     */
    fun timetable(mode: String = "class") = "timetable?mode=$mode"
    /**
     * A null id becomes -1; classId = null and streamId = 3 give "&classId=-1&streamId=3". date
     * and status are not encoded.
     */
    fun attendanceDayList(date: String, status: String, classId: Long? = null, streamId: Long? = null) =
        "attendance_day_list?date=$date&status=$status&classId=${classId ?: -1L}&streamId=${streamId ?: -1L}"
    fun studentList(filter: String = "all") = "student_list?filter=$filter"
    /**
     * The Boolean prints as "true" or "false", e.g. "change_password?forced=true".
     */
    fun changePassword(forced: Boolean = false) = "change_password?forced=$forced"
    fun attendanceMark(date: String) = "attendance_mark?date=$date"
    fun eventEdit(id: Long)        = "event_edit/$id"
    fun eventDetail(id: Long)      = "event_detail/$id"

    /**
     * Student report list handoff. Only [title] is URL-encoded. Missing ids are sent as -1
     * and missing [gender]/[caste] as an empty string.
     * [hostellerOnly] restricts the list to hostellers.
     */
    fun reportStudentTable(
        title: String,
        classId: Long? = null,
        batchId: Long? = null,
        gender: String? = null,
        caste: String? = null,
        hostellerOnly: Boolean = false,
        extraCol: String = "NONE",
        subjectId: Long? = null,
        streamId: Long? = null
    ): String {
        // Uri.encode percent-encodes spaces, '+' and '%' alike; the route's argument is decoded once.
        val encodedTitle = Uri.encode(title)
        // With gender null the route contains "&gender=&caste=…", an empty value rather than a
        // missing key; extraCol goes in unencoded.
        return "report_student_table?title=$encodedTitle" +
            "&classId=${classId ?: -1L}&batchId=${batchId ?: -1L}" +
            "&gender=${gender ?: ""}&caste=${caste ?: ""}" +
            "&hostellerOnly=$hostellerOnly&extraCol=$extraCol" +
            "&subjectId=${subjectId ?: -1L}&streamId=${streamId ?: -1L}"
    }
}
