/*
 * Holds a fixed in-memory list of app pages and answers keyword searches over it. Each Page pairs
 * a display label and a hint of where it sits in the menus with a route string and extra search
 * words. search() turns the query into lowercase tokens, drops admin-only pages for non-admin
 * callers, keeps pages whose combined text contains every token, and ranks them by how the label
 * relates to the first token. Nothing is mutated after initialization. Several entries share a
 * route, so the results can hold more than one entry that opens the same screen.
 */
package com.sollelor.juniorcollege.util

import com.sollelor.juniorcollege.ui.nav.Routes
import java.util.Locale

/**
 * The app's full capability list. Backs a feature-discovery search (type any
 * keyword → see the page and where to open it). It is static and admin-only
 * pages are hidden from non-admin searches.
 */
object FeatureCatalog {

    /**
     * One searchable entry. route is the navigation target and is never read by search(), so it
     * plays no part in matching. label, where and words are all searched, so a page with the
     * default empty words can only be found through its label or its where text. adminOnly is the
     * last constructor parameter, and entries set it by passing a bare true positionally after
     * words.
     */
    data class Page(
        val label: String,
        val where: String,
        val route: String,
        val words: String = "",
        val adminOnly: Boolean = false,
    )

    /**
     * Built once when the object is first used, so the Routes calls run only at that time. The
     * list order has no effect on result order unless two labels are identical, because search()
     * always sorts by label last. Several entries deliberately point at the same route, for
     * example four at exam_hub and two at exam_result_sheet. They act as extra search hits for
     * sub-features of one screen.
     */
    val pages: List<Page> = listOf(
        Page("Dashboard", "Home", "dashboard", "home today summary"),
        Page("Important Contacts", "Menu", "important_contacts", "contacts emergency warden hostel driver bus phone call ambulance"),
        Page("Full manual (README)", "Help & About", "manual", "manual readme guide documentation pdf study"),

        // Students / daily ops
        Page("Students", "Menu", Routes.studentList(), "students list add edit search profile"),
        Page("Add a student", "Students", "student_add", "new admission student"),
        Page("Attendance", "Menu", "attendance_mark", "mark present absent roll call"),
        Page("Admission Enquiry", "Menu", "enquiries", "enquiry admission new family follow up"),
        Page("Admission Pipeline", "Admission", "admission_pipeline", "dashboard funnel sams govt seats"),
        Page("Class timetable", "Timetable", Routes.timetable("class"), "timetable routine schedule periods time table"),
        Page("Teacher timetable", "Timetable", Routes.timetable("teacher"), "timetable teacher week routine time table"),
        Page("Cover & free staff", "Timetable", Routes.timetable("cover"), "substitute cover absent teacher free period"),
        Page("Teacher load", "Timetable", Routes.timetable("load"), "teacher load periods day week clash workload"),
        Page("Timetable report (teacher-wise)", "Timetable", Routes.timetable("report"), "teacher report periods day week ss self study pdf excel whatsapp workload"),
        Page("Auto timetable (Auto build)", "Timetable", Routes.timetable("build"), "auto build timetable generate periods per week breaks days time table", true),
        Page("CSV Import", "Menu", "csv_import", "import excel csv upload students marks fees"),

        // Reports — daily operations
        Page("Reports", "Menu", "reports", "reports statistics student reports"),
        Page("Daily Attendance Report", "Reports", "attendance_report", "attendance today class gender"),
        Page("Monthly Attendance Report", "Reports", "attendance_monthly", "attendance month register percentage"),
        Page("Attendance Defaulters", "Reports", "attendance_defaulters", "below 75 low attendance"),
        Page("Absent 3+ Days in a Row", "Reports", "consecutive_absentees", "absent streak continuous"),
        Page("Parent Follow-ups", "Reports", "follow_ups", "follow up call parent"),
        Page("Monthly Parent Report (WhatsApp)", "Reports", "monthly_parent_report", "parent whatsapp monthly"),
        Page("Parent Contacts (VCF)", "Reports", "parent_contacts", "contacts vcf broadcast whatsapp"),

        // Exams / marks / boards
        Page("Exam Section", "Exams", "exam_hub", "exam create marks practical batches full year report cards attendance sheet"),
        Page("Practical Batches", "Exam Section", "exam_hub", "practical batch physics chemistry botany zoology it 32"),
        Page("Full-Year Report Cards", "Exam Section", "exam_hub", "report card progress full year session"),
        Page("Exam attendance sheets", "Exam Section", "exam_hub", "attendance sheet signature exam hall"),
        Page("Exam Time Table", "Exam Section", "exam_timetable", "exam date schedule routine"),
        Page("Subjects", "Exam Section", "subject_management", "subject list add rename"),
        Page("Admit Cards", "Exam Section", "exam_admit_cards", "admit card hall ticket"),
        Page("Seating Plan", "Exam Section", "seating_plan", "seating rooms bench"),
        Page("Invigilation Duties", "Exam Section", "invigilation", "invigilator duty"),
        Page("Exam Result Sheet", "Reports", "exam_result_sheet", "result marks total division rank list report card"),
        Page("Rank list", "Exam Result Sheet", "exam_result_sheet", "rank topper merit list"),
        Page("Exam Analysis", "Reports", "exam_analysis", "pass rate toppers weakest subject"),
        Page("Enter Class Marks", "Reports", "class_marks_entry", "marks entry class subject"),
        Page("Marks Entry Tracker", "Reports", "marks_tracker", "marks pending entered"),
        Page("Form Fill-Up", "Exam Section", "form_fillup_tab", "form fillup board october"),
        Page("Form Fill-Up Status", "Reports", "form_fillup_report", "form fillup pending done"),
        Page("Board Exam Readiness", "Reports", "board_exam_readiness", "board readiness registration roll barcode"),
        Page("Board Results & Toppers", "Reports", "board_results", "chse board result topper poster"),
        Page("At-Risk Students", "Reports", "at_risk_students", "risk failing low attendance"),
        Page("Teacher Workload", "Reports", "teacher_workload", "teacher periods load"),

        // Records / data quality
        Page("Missing Details", "Reports", "data_quality", "missing pen apaar photo data quality incomplete"),
        Page("Photo Mode", "Reports", "photo_mode", "photo camera missing photos"),
        Page("Passport Photos", "Reports", "passport_photos", "passport photo crop zip white background"),
        Page("Duplicate Finder", "Reports", "duplicate_students", "duplicate twice same student"),
        Page("Certificate Report", "Reports", "certificate_report", "documents tenth migration slc aadhaar missing"),
        Page("Certificate Register", "Reports", "certificate_register", "certificate number issued register"),
        Page("Holiday Calendar", "Reports", "holidays", "holiday sunday leave"),
        Page("Student ID Cards", "Reports", "id_cards", "id card identity pvc"),
        Page("Merit Certificates", "Reports", "merit_certificates", "merit prize participation certificate"),
        Page("Annual Report", "Reports", "annual_report", "annual report session"),

        // Money — admin only
        Page("Fees Defaulters", "Reports", "fees_defaulters", "fees pending dues balance", true),
        Page("Fee Collection", "Reports", "fee_collection", "fees collected receipt money", true),

        // Principal's view
        Page("Today's summary", "Dashboard", "daily_summary", "daily summary principal whatsapp"),
        Page("Batch in a Box", "Menu", "batch_box", "class batch section strength attendance teachers subjects fees marks one screen"),
        Page("Staff Letters", "Staff", "staff_letters", "appointment letter leave approval experience certificate relieving letter salary certificate noc no objection staff letter", true),
        Page("Start My Day", "Dashboard", "start_my_day", "command center morning report needs attention today", true),
        Page("Scholarships", "Menu", "scholarships", "scholarship sanctioned applied"),
        Page("Alumni", "Menu", "alumni", "passed out old students"),
        Page("Achievements", "Menu", Routes.achievements(), "achievement prize award"),
        Page("Lesson Log", "Menu", "lesson_log", "lesson taught topic syllabus"),
        Page("Leave Requests", "Menu", "leave_requests", "leave staff request"),
        Page("Notice Board", "Menu", "notices", "notice announcement"),
        Page("Staff Notices", "Menu", "staff_notices", "circular staff notice letter"),
        Page("Staff Messages", "Menu", "staff_messages", "message notification announce alert staff phones"),
        Page("Staff Meetings", "Menu", "staff_meetings", "saturday meeting agenda minutes attendance"),
        Page("Activities", "Menu", "events", "events activities photos"),
        Page("Recycle Bin", "Menu", "recycle_bin", "deleted restore", true),

        // Settings / admin
        Page("Master Settings", "Menu", "master_settings", "class stream section batch college details academic year", true),
        Page("Backup & Sync", "Menu", "backup", "backup sync now cloud restore"),
        Page("Promote / Rollover", "Menu", "promotion", "promote next year rollover", true),
        Page("Staff & Logins", "Menu", "user_management", "login user password staff account", true),
        Page("Staff Directory", "Menu", "staff_directory", "staff teacher directory", true),
        Page("Staff Attendance", "Menu", "staff_attendance", "staff present absent leave", true),
        Page("Staff Reports (month, late, leave balance, cover register)", "Menu", "staff_reports", "staff report late register leave balance cl ml cover register check in settings", true),
        Page("Activity Log", "Menu", "activity_log", "who changed history audit", true),
        Page("Change Password", "Menu", Routes.changePassword(), "password"),
        Page("App Lock", "Menu", "app_lock", "pin fingerprint lock"),
        Page("User Guide", "Menu", "user_guide", "help how to guide"),
        Page("Help & About", "Menu", "help", "help version update about"),
    )

    /**
     * Pages whose label/where/words contain every token of [query]
     * (case-insensitive, all tokens must match). Hidden admin pages are
     * excluded for non-admins. Labels starting with the first token sort
     * first, then labels containing it, then alphabetically by label.
     */
    fun search(query: String, isAdmin: Boolean): List<Page> {
        // Splitting on whitespace leaves an empty string when the query has leading or trailing
        // spaces, which is why blanks are filtered out. For example, "  Fee  report " becomes ["",
        // "fee", "report", ""] and then ["fee", "report"]. Lowercasing here, together with
        // lowercasing the haystack and the labels, makes every comparison case-insensitive.
        val tokens = query.lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }
        // A blank or whitespace-only query returns no pages rather than the whole catalog. This
        // also guarantees that tokens.first() in the sort below never runs on an empty list.
        if (tokens.isEmpty()) return emptyList()
        // The pipeline applies the admin filter first, then the all-tokens match, then a three-key
        // sort. Each of the first two keys is a negated Boolean, and false sorts before true, so
        // matching labels come first. Only the first token affects ranking; later tokens only
        // narrow the set. For example, an admin searching "fee" gets "Fee Collection" and "Fees
        // Defaulters" first because their labels start with "fee". Next come word-only matches
        // such as "Batch in a Box" and "CSV Import", in label order. A non-admin sees only the
        // last two. The final label comparison is case-sensitive String ordering.
        return pages
            .filter { isAdmin || !it.adminOnly }
            .filter { page ->
                val haystack = "${page.label} ${page.where} ${page.words}".lowercase()
                // Matching uses substrings, not whole words, so short tokens can hit inside longer
                // words. For instance, "it" matches "edit" in the Students entry, and "fee"
                // matches "fees". A token never contains whitespace, so it cannot match across the
                // spaces that join label, where and words. Repeated tokens change nothing, because
                // each one is checked against the same text.
                tokens.all { haystack.contains(it) }
            }
            .sortedWith(
                compareBy(
                    { !it.label.lowercase().startsWith(tokens.first()) },
                    { !it.label.lowercase().contains(tokens.first()) },
                    { it.label },
                ),
            )
    }
}
