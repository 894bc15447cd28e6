/*
 * Defines the staff permission modules, their display labels, preset role bundles and the modules
 * each screen route requires. A stored comma-separated module list goes through parse to become a
 * set of keys, and join turns a set back into text in the fixed order of ALL. When a screen is
 * opened, ofRoute reduces the route to its base and looks up the modules it needs. allowed then
 * checks those needs against the administrator flag and the member's module set, and allowedRoute
 * chains the two steps. ALL and ROLES are read-only lists shared by every member.
 */
package com.sollelor.juniorcollege.util

object Modules {

    /** (key, label, description). join() writes keys in this order. */
    val ALL: List<Triple<String, String, String>> = listOf(
        Triple(
            "students", "Students",
            "Student list & profile, add / edit, CSV import, photos, documents, certificates, ID cards"
        ),
        Triple("attendance", "Attendance", "Attendance reports and parent follow-ups (everyone can mark attendance)"),
        Triple("admissions", "Admissions", "Admission Enquiry, Admission Pipeline"),
        Triple("fees", "Fees", "Fee collection, receipts, defaulters, scholarships"),
        Triple("exams", "Exams & Marks", "Exam Section, marks entry, results, rank list, report cards, admit cards, seating"),
        Triple("timetable", "Timetable", "Class timetable, Auto build, Cover & free staff, Report"),
        Triple("staff", "Staff", "Staff Directory, Staff Attendance, Staff Reports (leave approval stays with the administrator)"),
        Triple("notices", "Notices & Activities", "Notice Board, Staff Notices, Student Activities, Achievements, Alumni"),
        Triple("reports", "Reports", "The read-only reports")
    )

    /** Preset module combinations. */
    val ROLES: List<Role> = listOf(
        Role("Principal", setOf("students", "attendance", "exams", "timetable", "staff", "notices", "reports"),
            "Academic + staff + reports"),
        Role("Teacher", setOf("attendance", "timetable", "exams"), "Attendance + timetable + marks + leave"),
        Role("Accounts", setOf("fees", "students", "reports"), "Fees + receipts + reports (and finding a student)"),
        Role("Exam Section", setOf("exams", "students"), "Exams + marks + admit cards + seating"),
        Role("Reception", setOf("admissions", "students"), "Admission enquiry + student search")
    )

    /**
     * roleOf compares modules by set equality, so key order does not matter, but a selection with
     * even one extra or missing key matches no preset; what is only a display summary.
     */
    data class Role(val name: String, val modules: Set<String>, val what: String)

    /** The preset matching this exact selection, if any. */
    fun roleOf(modules: Set<String>): Role? = ROLES.firstOrNull { it.modules == modules }

    /**
     * Unknown keys come back unchanged, so a key such as "admin" that is not in ALL is shown as
     * "admin" rather than failing.
     */
    fun label(key: String): String = ALL.firstOrNull { it.first == key }?.second ?: key

    /**
     * A null or blank input gives an empty set. Each entry is trimmed and lowercased, empty
     * entries are dropped and duplicates collapse, so " Fees,,EXAMS,fees" becomes {"fees",
     * "exams"}. Keys that are not in ALL are kept.
     */
    fun parse(csv: String?): Set<String> =
        (csv ?: "").split(",").map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()

    /**
     * Output order follows ALL, not the input, and any key missing from ALL is dropped. For
     * example, {"reports", "fees", "admin"} becomes "fees,reports", so parse(join(x)) keeps only
     * the known keys of x.
     */
    fun join(keys: Collection<String>): String = ALL.map { it.first }.filter { it in keys }.joinToString(",")

    /**
     * Shorthand used by ofRoute to build its requirement sets.
     */
    fun set(vararg m: String): Set<String> = m.toSet()

    /**
     * The modules needed to open a screen, keyed by route base (the part before any "?" or "/").
     * null = open to every signed-in staff member. `set("admin")` = administrator only.
     */
    fun ofRoute(route: String?): Set<String>? = when (route.orEmpty().substringBefore("?").substringBefore("/")) {

        // ----- Notices & Activities -----
        "notices",
        "events", "event_add", "event_detail", "event_edit",
        "alumni", "achievements", "staff_notices" -> set("notices")

        // ----- Exams & Marks -----
        "exam_hub", "subject_management", "exam_timetable", "invigilation", "seating_plan",
        "exam_admit_cards", "marks_tracker", "class_marks_entry", "student_exam_marks",
        "student_exams", "student_subjects", "form_fillup_tab" -> set("exams")

        "board_results", "exam_analysis", "merit_certificates", "board_exam_readiness",
        "exam_result_sheet", "form_fillup_report" -> set("exams", "reports")

        // ----- Students -----
        "student_list", "student_add", "student_edit", "student_profile", "student_documents",
        "student_certificate", "csv_import", "passport_photos", "photo_mode",
        "duplicate_students", "id_cards" -> set("students")

        "student_contact_log" -> set("students", "attendance")

        "fee_collection", "fees_defaulters", "student_fees",
        "scholarships" -> set("fees")

        "enquiries", "enquiry_edit", "admission_form", "admission_pipeline" -> set("admissions")

        // ----- Attendance -----
        // Marking itself is open to everyone.
        "attendance_mark", "attendance_day_list" -> null
        "attendance_monthly", "attendance_report", "follow_ups", "parent_contacts",
        "consecutive_absentees", "monthly_parent_report",
        "attendance_defaulters" -> set("attendance", "reports")

        "student_attendance_history", "attendance_history" -> set("students", "attendance", "reports")

        // ----- Timetable -----
        "timetable" -> set("timetable")
        "teacher_workload" -> set("timetable", "staff", "reports")

        // ----- Staff -----
        "staff_directory", "staff_attendance", "staff_attendance_history",
        "staff_reports" -> set("staff")

        // ----- Reports -----
        "reports", "batch_box", "daily_summary",
        "annual_report" -> set("reports", "attendance", "exams", "fees", "students")
        "at_risk_students" -> set("reports", "attendance", "exams")
        "report_student_table", "data_quality",
        "certificate_report", "certificate_register" -> set("students", "reports")

        // ----- Administrator only -----
        "user_management", "promotion", "backup", "recycle_bin", "activity_log",
        "start_my_day", "staff_letters" -> set("admin")

        "master_settings" -> set("admin")

        "holidays" -> set("reports", "timetable", "staff", "attendance")

        // ----- Open to every signed-in staff member -----
        "", "dashboard", "login", "help", "manual", "user_guide", "search", "important_contacts",
        "change_password", "app_lock", "lesson_log", "leave_requests",
        "staff_meetings", "staff_messages" -> null

        else -> null
    }

    /**
     * May this staff member open a screen needing [needs]? Administrators and unrestricted
     * screens always pass; admin-only screens never pass otherwise; else any one module suffices.
     */
    fun allowed(needs: Set<String>?, isAdmin: Boolean, modules: Set<String>): Boolean {
        // The administrator check comes first, so admins pass even admin-only screens, and a null
        // requirement opens the screen to everyone.
        if (isAdmin || needs == null) return true
        // The "admin" marker rejects non-admins even if their own module set contains "admin".
        // Otherwise one overlapping key is enough: needs {"exams", "reports"} with modules
        // {"reports"} passes. An empty needs set would fail, because any() on it is false.
        return "admin" !in needs && needs.any { it in modules }
    }

    /**
     * "student_edit/42?tab=1" is reduced to "student_edit", which needs {"students"}. Routes not
     * listed in ofRoute fall to else and return null, so they are open to every signed-in member.
     */
    fun allowedRoute(route: String?, isAdmin: Boolean, modules: Set<String>): Boolean =
        allowed(ofRoute(route), isAdmin, modules)

}
