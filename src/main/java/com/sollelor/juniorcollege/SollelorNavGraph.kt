/*
 * Registers every screen destination of the app on a Compose Navigation graph. The class is itself
 * a function of NavGraphBuilder, so an instance can be passed wherever a graph-building lambda is
 * expected, and invoking it adds one composable route per screen. Each route either calls a screen
 * composable directly or builds a destination object and invokes it at once with the lambda's
 * receiver and back stack entry. All routes share the constructor's navController, userName, app
 * and scope, and most share one onLogout lambda. Every argument is declared as a string: ids
 * become Long through longArg, and optional query arguments fall back to their declared defaults.
 */
package com.sollelor.juniorcollege

import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.sollelor.juniorcollege.ui.screens.account.ChangePasswordScreen
import com.sollelor.juniorcollege.ui.screens.admin.PromotionScreen
import com.sollelor.juniorcollege.ui.screens.admin.StaffAttendanceHistoryScreen
import com.sollelor.juniorcollege.ui.screens.admin.StaffAttendanceScreen
import com.sollelor.juniorcollege.ui.screens.admin.StaffDirectoryScreen
import com.sollelor.juniorcollege.ui.screens.admin.StaffReportsScreen
import com.sollelor.juniorcollege.ui.screens.admissions.AdmissionFormScreen
import com.sollelor.juniorcollege.ui.screens.admissions.AdmissionPipelineScreen
import com.sollelor.juniorcollege.ui.screens.admissions.EnquiriesScreen
import com.sollelor.juniorcollege.ui.screens.admissions.EnquiryEditScreen
import com.sollelor.juniorcollege.ui.screens.attendance.AttendanceDayListScreen
import com.sollelor.juniorcollege.ui.screens.attendance.AttendanceMarkScreen
import com.sollelor.juniorcollege.ui.screens.backup.BackupScreen
import com.sollelor.juniorcollege.ui.screens.csv.CsvImportScreen
import com.sollelor.juniorcollege.ui.screens.dashboard.DashboardScreen
import com.sollelor.juniorcollege.ui.screens.docs.CertificateRegisterScreen
import com.sollelor.juniorcollege.ui.screens.docs.IdCardsScreen
import com.sollelor.juniorcollege.ui.screens.docs.StudentCertificateScreen
import com.sollelor.juniorcollege.ui.screens.events.EventAddScreen
import com.sollelor.juniorcollege.ui.screens.events.EventDetailScreen
import com.sollelor.juniorcollege.ui.screens.events.EventEditScreen
import com.sollelor.juniorcollege.ui.screens.events.EventsListScreen
import com.sollelor.juniorcollege.ui.screens.exam.FormFillupTabScreen
import com.sollelor.juniorcollege.ui.screens.insights.BoardResultsScreen
import com.sollelor.juniorcollege.ui.screens.insights.MarksTrackerScreen
import com.sollelor.juniorcollege.ui.screens.insights.MonthlyReportScreen
import com.sollelor.juniorcollege.ui.screens.insights.ParentContactsScreen
import com.sollelor.juniorcollege.ui.screens.insights.TeacherWorkloadScreen
import com.sollelor.juniorcollege.ui.screens.login.LoginScreen
import com.sollelor.juniorcollege.ui.screens.master.MasterSettingsScreen
import com.sollelor.juniorcollege.ui.screens.notices.NoticesScreen
import com.sollelor.juniorcollege.ui.screens.office.AchievementsScreen
import com.sollelor.juniorcollege.ui.screens.office.InvigilationScreen
import com.sollelor.juniorcollege.ui.screens.office.LeaveRequestsScreen
import com.sollelor.juniorcollege.ui.screens.office.LessonLogScreen
import com.sollelor.juniorcollege.ui.screens.office.MeritCertificatesScreen
import com.sollelor.juniorcollege.ui.screens.office.StaffMeetingsScreen
import com.sollelor.juniorcollege.ui.screens.office.StaffMessagesScreen
import com.sollelor.juniorcollege.ui.screens.office.StaffNoticesScreen
import com.sollelor.juniorcollege.ui.screens.records.AlumniScreen
import com.sollelor.juniorcollege.ui.screens.reports.AnnualReportScreen
import com.sollelor.juniorcollege.ui.screens.reports.AtRiskStudentsScreen
import com.sollelor.juniorcollege.ui.screens.reports.AttendanceMonthlyScreen
import com.sollelor.juniorcollege.ui.screens.reports.AttendanceReportScreen
import com.sollelor.juniorcollege.ui.screens.reports.BoardExamReadinessScreen
import com.sollelor.juniorcollege.ui.screens.reports.CertificateReportScreen
import com.sollelor.juniorcollege.ui.screens.reports.ClassMarksEntryScreen
import com.sollelor.juniorcollege.ui.screens.reports.ConsecutiveAbsenteesScreen
import com.sollelor.juniorcollege.ui.screens.reports.DataQualityScreen
import com.sollelor.juniorcollege.ui.screens.reports.DuplicateStudentsScreen
import com.sollelor.juniorcollege.ui.screens.reports.ExamAnalysisScreen
import com.sollelor.juniorcollege.ui.screens.reports.FeeCollectionScreen
import com.sollelor.juniorcollege.ui.screens.reports.FollowUpsScreen
import com.sollelor.juniorcollege.ui.screens.reports.FormFillupReportScreen
import com.sollelor.juniorcollege.ui.screens.reports.HolidaysScreen
import com.sollelor.juniorcollege.ui.screens.reports.ReportStudentTableScreen
import com.sollelor.juniorcollege.ui.screens.reports.ReportTableExtraCol
import com.sollelor.juniorcollege.ui.screens.reports.ReportTableFilter
import com.sollelor.juniorcollege.ui.screens.search.SearchScreen
import com.sollelor.juniorcollege.ui.screens.security.AppLockSettingsScreen
import com.sollelor.juniorcollege.ui.screens.students.PassportPhotosScreen
import com.sollelor.juniorcollege.ui.screens.students.PhotoModeScreen
import com.sollelor.juniorcollege.ui.screens.students.RecycleBinScreen
import com.sollelor.juniorcollege.ui.screens.students.StudentAddScreen
import com.sollelor.juniorcollege.ui.screens.students.StudentContactLogScreen
import com.sollelor.juniorcollege.ui.screens.students.StudentDocumentsScreen
import com.sollelor.juniorcollege.ui.screens.students.StudentEditScreen
import com.sollelor.juniorcollege.ui.screens.students.StudentExamMarksScreen
import com.sollelor.juniorcollege.ui.screens.students.StudentExamsScreen
import com.sollelor.juniorcollege.ui.screens.students.StudentFeesScreen
import com.sollelor.juniorcollege.ui.screens.students.StudentListScreen
import com.sollelor.juniorcollege.ui.screens.students.StudentProfileScreen
import com.sollelor.juniorcollege.ui.screens.students.StudentSubjectsScreen
import com.sollelor.juniorcollege.ui.screens.timetable.TimetableScreen
import kotlinx.coroutines.CoroutineScope

/**
 * SollelorNavGraph — navigation graph registering every screen route of the app.
 */
internal class SollelorNavGraph(
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope,
    private val userIdState: State<String?>,
) : (NavGraphBuilder) -> Unit {
    /**
     * Built once per graph instance, so every screen handed onLogout gets the same lambda. Each
     * call runs logout with this graph's app, scope and navController. The alumni and
     * leave-request routes are the exceptions: each gets its own logout action object instead.
     */
    private val onLogout: () -> Unit = { logout(app, scope, navController) }

    /** A route's id argument; with none, or one that is not a number, 0L (as StudentAttendanceHistoryRouteContent reads it). */
    private fun NavBackStackEntry.longArg(key: String) = arguments?.getString(key)?.toLongOrNull() ?: 0L

    /**
     * This only registers routes. Each composable call stores a route pattern and its content
     * lambda, and no screen is composed here. Brace segments in a path are required arguments.
     * '?name={name}' parts are optional, and their defaultValue is used when the caller leaves
     * them out, so those routes can be opened by their bare name. Content lambdas run later,
     * whenever Navigation composes that destination, so the arguments read inside them come from
     * the entry being shown.
     */
    override fun invoke(
        navGraphBuilder: NavGraphBuilder,
    ) {
        // Login gets only the controller, with no user name and no logout callback.
        navGraphBuilder.composable("login") {
                LoginScreen(navController)
            }
            // Dashboard gets the shared name and onLogout. The controller, name, onLogout triple
            // is the common signature for the list and report screens below.
            navGraphBuilder.composable("dashboard") {
                DashboardScreen(navController, userName, onLogout)
            }
            // The filter is an optional query argument. Navigating to 'student_list' alone gives
            // the declared default 'active', and 'student_list?filter=x' passes 'x' through.
            // Nothing here checks the value against known filters.
            navGraphBuilder.composable(
                "student_list?filter={filter}",
                arguments = listOf(navArgument("filter") { type = NavType.StringType; defaultValue = "active" })
            ) {
                // The elvis fallback repeats the default for an entry with no arguments bundle at
                // all, so the screen always receives a non-null string.
                StudentListScreen(navController, userName, onLogout, it.arguments?.getString("filter") ?: "active")
            }
            navGraphBuilder.composable("student_add") {
                StudentAddScreen(navController)
            }
            // The id is declared as a string and parsed by longArg. 'student_edit/42' yields 42L,
            // while 'student_edit/abc' yields 0L, which reaches the edit screen as-is with no
            // guard here.
            navGraphBuilder.composable(
                "student_edit/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentEditScreen(navController, it.longArg("studentId"))
            }
            // Parsed the same way as the edit route. The profile also receives userName, but no
            // logout callback.
            navGraphBuilder.composable(
                "student_profile/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentProfileScreen(navController, it.longArg("studentId"), userName)
            }
            // This route content receives the whole entry rather than a parsed id, so the
            // studentId declared here is read inside it. Renaming the argument means changing both
            // places.
            navGraphBuilder.composable(
                "student_attendance_history/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                // A new object is constructed and invoked on every run of the content lambda,
                // forwarding the lambda's receiver and the back stack entry.
                StudentAttendanceHistoryRouteContent(navController)(this, it)
            }
            // The fees, exams and subjects routes follow the same pattern: one required studentId
            // segment, parsed to Long, with 0L for non-numeric text.
            navGraphBuilder.composable(
                "student_fees/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentFeesScreen(navController, it.longArg("studentId"))
            }
            navGraphBuilder.composable(
                "student_exams/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentExamsScreen(navController, it.longArg("studentId"))
            }
            navGraphBuilder.composable(
                "student_subjects/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentSubjectsScreen(navController, it.longArg("studentId"))
            }
            // Both required segments are parsed independently. 'student_exam_marks/7/3' gives
            // studentId 7 and examId 3. If only one segment is not a number, only that one becomes
            // 0L.
            navGraphBuilder.composable(
                "student_exam_marks/{studentId}/{examId}",
                arguments = listOf(
                    navArgument("studentId") { type = NavType.StringType },
                    navArgument("examId") { type = NavType.StringType }
                )
            ) {
                StudentExamMarksScreen(navController, it.longArg("studentId"), it.longArg("examId"), userName)
            }
            navGraphBuilder.composable("recycle_bin") {
                RecycleBinScreen(navController, userName, onLogout)
            }
            // The date is optional with an empty default, so 'attendance_mark' and
            // 'attendance_mark?date=' both hand the screen an empty string. Any other text is
            // passed through unparsed.
            navGraphBuilder.composable(
                "attendance_mark?date={date}",
                arguments = listOf(navArgument("date") { type = NavType.StringType; defaultValue = "" })
            ) {
                AttendanceMarkScreen(navController, userName, onLogout, it.arguments?.getString("date").orEmpty())
            }
            // All four filters are optional and default to empty. The date and status stay
            // strings, while the two ids are turned into nullable Longs below.
            navGraphBuilder.composable(
                "attendance_day_list?date={date}&status={status}&classId={classId}&streamId={streamId}",
                arguments = listOf(
                    navArgument("date") { type = NavType.StringType; defaultValue = "" },
                    navArgument("status") { type = NavType.StringType; defaultValue = "" },
                    navArgument("classId") { type = NavType.StringType; defaultValue = "" },
                    navArgument("streamId") { type = NavType.StringType; defaultValue = "" },
                )
            ) {
                // takeIf maps 0 and negatives to null. An absent, empty or non-numeric classId (''
                // to 0L to null) therefore means no class filter, while 'classId=5' gives 5.
                // Arguments are positional: date, status, class id, stream id.
                AttendanceDayListScreen(
                    navController, it.arguments?.getString("date").orEmpty(), it.arguments?.getString("status").orEmpty(),
                    it.longArg("classId").takeIf { id -> id > 0 }, it.longArg("streamId").takeIf { id -> id > 0 },
                )
            }
            // The attendance report and monthly screens take only the controller.
            navGraphBuilder.composable("attendance_report") {
                AttendanceReportScreen(navController)
            }
            navGraphBuilder.composable("attendance_monthly") {
                AttendanceMonthlyScreen(navController)
            }
            // A destination object is built from the controller on each run of the content lambda
            // and invoked with the lambda's receiver and entry. The screen's logic lives in that
            // class, not here.
            navGraphBuilder.composable("attendance_defaulters") {
                AttendanceDefaultersDestination(navController)(this, it)
            }
            navGraphBuilder.composable("fees_defaulters") {
                FeesDefaultersDestination(navController)(this, it)
            }
            navGraphBuilder.composable("exam_result_sheet") {
                ExamResultSheetDestination(navController)(this, it)
            }
            // From here the exam destinations also receive app and scope, alongside the controller
            // and display name. None of them is given onLogout by this graph.
            navGraphBuilder.composable("exam_hub") {
                ExamHubDestination(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("exam_timetable") {
                ExamTimeTableDestination(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("exam_admit_cards") {
                AdmitCardDestination(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("seating_plan") {
                SeatingPlanDestination(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("subject_management") {
                SubjectsDestination(navController, userName, app, scope)(this, it)
            }
            // The certificate, form fill-up and readiness screens use the common controller, name,
            // onLogout signature.
            navGraphBuilder.composable("certificate_report") {
                CertificateReportScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("form_fillup_report") {
                FormFillupReportScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("form_fillup_tab") {
                FormFillupTabScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("board_exam_readiness") {
                BoardExamReadinessScreen(navController, userName, onLogout)
            }
            // admission_form and enquiry_edit both key on a required enquiryId parsed with
            // longArg. They take userName after the id and no logout callback.
            navGraphBuilder.composable(
                "admission_form/{enquiryId}",
                arguments = listOf(navArgument("enquiryId") { type = NavType.StringType })
            ) {
                AdmissionFormScreen(navController, it.longArg("enquiryId"), userName)
            }
            navGraphBuilder.composable("admission_pipeline") {
                AdmissionPipelineScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("enquiries") {
                EnquiriesScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable(
                "enquiry_edit/{enquiryId}",
                arguments = listOf(navArgument("enquiryId") { type = NavType.StringType })
            ) {
                EnquiryEditScreen(navController, it.longArg("enquiryId"), userName)
            }
            // mode defaults to empty, and ifEmpty swaps that for 'class'. So 'timetable' and
            // 'timetable?mode=' both open with 'class', and any non-empty mode is passed through
            // as given.
            navGraphBuilder.composable(
                "timetable?mode={mode}",
                arguments = listOf(navArgument("mode") { type = NavType.StringType; defaultValue = "" })
            ) {
                TimetableScreen(navController, userName, onLogout, it.arguments?.getString("mode").orEmpty().ifEmpty { "class" })
            }
            navGraphBuilder.composable("follow_ups") {
                FollowUpsScreen(navController, userName, onLogout)
            }
            // Same studentId parsing as the other student routes. The contact log receives
            // userName after the id.
            navGraphBuilder.composable(
                "student_contact_log/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentContactLogScreen(navController, it.longArg("studentId"), userName)
            }
            navGraphBuilder.composable("passport_photos") {
                PassportPhotosScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("photo_mode") {
                PhotoModeScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("consecutive_absentees") {
                ConsecutiveAbsenteesScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("duplicate_students") {
                DuplicateStudentsScreen(navController, userName, onLogout)
            }
            // Exam analysis takes only the controller, unlike the neighbouring report screens,
            // which take name and onLogout.
            navGraphBuilder.composable("exam_analysis") {
                ExamAnalysisScreen(navController)
            }
            navGraphBuilder.composable("at_risk_students") {
                AtRiskStudentsScreen(navController, userName, onLogout)
            }
            // Nine optional query arguments, each a string with a default, so the route can be
            // opened as 'report_student_table' alone. The 'false' and 'none' defaults parse to
            // not-hosteller-only and ReportTableExtraCol.NONE.
            navGraphBuilder.composable(
                "report_student_table?title={title}&classId={classId}&batchId={batchId}&gender={gender}&caste={caste}&hostellerOnly={hostellerOnly}&extraCol={extraCol}&subjectId={subjectId}&streamId={streamId}",
                arguments = listOf(
                    navArgument("title") { type = NavType.StringType; defaultValue = "" },
                    navArgument("classId") { type = NavType.StringType; defaultValue = "" },
                    navArgument("batchId") { type = NavType.StringType; defaultValue = "" },
                    navArgument("gender") { type = NavType.StringType; defaultValue = "" },
                    navArgument("caste") { type = NavType.StringType; defaultValue = "" },
                    navArgument("hostellerOnly") { type = NavType.StringType; defaultValue = "false" },
                    navArgument("extraCol") { type = NavType.StringType; defaultValue = "none" },
                    navArgument("subjectId") { type = NavType.StringType; defaultValue = "" },
                    navArgument("streamId") { type = NavType.StringType; defaultValue = "" },
                )
            ) {
                // args may be null. Every getString below is reached through ?., so a missing
                // bundle produces the same filter as the defaults: empty title, all ids null, no
                // gender or caste, false, NONE.
                val args = it.arguments
                // ReportTableFilter is filled by position: class id, batch id, gender, caste,
                // hosteller flag, extra column, subject id, stream id. Ids go through takeIf, so 0
                // or non-numeric text becomes null and 'classId=4' gives 4. Blank gender or caste
                // becomes null. hostellerOnly is true only for the exact text 'true'. extraCol
                // matches an enum name ignoring case, so 'none' gives NONE, and any unknown name
                // also falls back to NONE.
                ReportStudentTableScreen(
                    navController, userName, args?.getString("title").orEmpty(),
                    ReportTableFilter(
                        it.longArg("classId").takeIf { id -> id > 0 }, it.longArg("batchId").takeIf { id -> id > 0 },
                        args?.getString("gender")?.ifBlank { null }, args?.getString("caste")?.ifBlank { null },
                        args?.getString("hostellerOnly") == "true",
                        ReportTableExtraCol.entries.firstOrNull { c -> c.name.equals(args?.getString("extraCol"), true) } ?: ReportTableExtraCol.NONE,
                        it.longArg("subjectId").takeIf { id -> id > 0 }, it.longArg("streamId").takeIf { id -> id > 0 },
                    ),
                    onLogout,
                )
            }
            // Search, data quality and holidays take only the controller.
            navGraphBuilder.composable("search") {
                SearchScreen(navController)
            }
            navGraphBuilder.composable("data_quality") {
                DataQualityScreen(navController)
            }
            navGraphBuilder.composable("holidays") {
                HolidaysScreen(navController)
            }
            navGraphBuilder.composable("notices") {
                NoticesScreen(navController, userName, onLogout)
            }
            // Staff directory, attendance and reports use the common controller, name, onLogout
            // signature.
            navGraphBuilder.composable("staff_directory") {
                StaffDirectoryScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("staff_attendance") {
                StaffAttendanceScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("staff_reports") {
                StaffReportsScreen(navController, userName, onLogout)
            }
            // staffId is required and parsed like the student ids, so 'staff_attendance_history/x'
            // yields 0L.
            navGraphBuilder.composable(
                "staff_attendance_history/{staffId}",
                arguments = listOf(navArgument("staffId") { type = NavType.StringType })
            ) {
                StaffAttendanceHistoryScreen(navController, it.longArg("staffId"))
            }
            navGraphBuilder.composable("events") {
                EventsListScreen(navController, userName, onLogout)
            }
            // event_add gets the name, but no id and no logout callback.
            navGraphBuilder.composable("event_add") {
                EventAddScreen(navController, userName)
            }
            // Edit and detail both key on a required eventId parsed to Long, and take userName
            // after the id.
            navGraphBuilder.composable(
                "event_edit/{eventId}",
                arguments = listOf(navArgument("eventId") { type = NavType.StringType })
            ) {
                EventEditScreen(navController, it.longArg("eventId"), userName)
            }
            navGraphBuilder.composable(
                "event_detail/{eventId}",
                arguments = listOf(navArgument("eventId") { type = NavType.StringType })
            ) {
                EventDetailScreen(navController, it.longArg("eventId"), userName)
            }
            // Class marks entry receives the name without onLogout.
            navGraphBuilder.composable("class_marks_entry") {
                ClassMarksEntryScreen(navController, userName)
            }
            // ID cards and fee collection take only the controller.
            navGraphBuilder.composable("id_cards") {
                IdCardsScreen(navController)
            }
            navGraphBuilder.composable("fee_collection") {
                FeeCollectionScreen(navController)
            }
            navGraphBuilder.composable("promotion") {
                PromotionScreen(navController, userName, onLogout)
            }
            // The certificate and documents routes parse studentId the same way and pass only the
            // controller and the id.
            navGraphBuilder.composable(
                "student_certificate/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentCertificateScreen(navController, it.longArg("studentId"))
            }
            navGraphBuilder.composable(
                "student_documents/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentDocumentsScreen(navController, it.longArg("studentId"))
            }
            // App lock settings, master settings, backup and CSV import all use the common
            // controller, name, onLogout signature.
            navGraphBuilder.composable("app_lock") {
                AppLockSettingsScreen(navController, userName, onLogout)
            }
            // Help, contacts, manual, guide, activity log and reports are route-content objects.
            // Each is built from controller, name, app and scope, then invoked with the lambda's
            // receiver and entry.
            navGraphBuilder.composable("help") {
                HelpRouteContent(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("important_contacts") {
                ImportantContactsRouteContent(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("manual") {
                ManualRouteContent(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("user_guide") {
                UserGuideRouteContent(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("activity_log") {
                ActivityLogRouteContent(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("reports") {
                ReportsRouteContent(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("master_settings") {
                MasterSettingsScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("backup") {
                BackupScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("csv_import") {
                CsvImportScreen(navController, userName, onLogout)
            }
            // forced defaults to 'false', and only the exact text 'true' turns it on. 'True' or
            // '1' leave it false.
            navGraphBuilder.composable(
                "change_password?forced={forced}",
                arguments = listOf(navArgument("forced") { type = NavType.StringType; defaultValue = "false" })
            ) {
                // The State itself is passed, not its current value, so the screen reads the user
                // id when it composes and sees later changes. This graph never reads it.
                ChangePasswordScreen(navController, userIdState, forced = it.arguments?.getString("forced") == "true")
            }
            navGraphBuilder.composable("user_management") {
                // The one route content given both the display name and the user id State.
                UserManagementRouteContent(navController, userName, userIdState, app, scope)(this, it)
            }
            // Batch box through scholarships are route-content objects built with the same four
            // values as the help group.
            navGraphBuilder.composable("batch_box") {
                BatchBoxRouteContent(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("staff_letters") {
                StaffLettersRouteContent(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("start_my_day") {
                StartMyDayRouteContent(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("daily_summary") {
                DailySummaryRouteContent(navController, userName, app, scope)(this, it)
            }
            navGraphBuilder.composable("scholarships") {
                ScholarshipRouteContent(navController, userName, app, scope)(this, it)
            }
            // Alumni gets a bound reference to invoke on a new AlumniLogoutAction, not the shared
            // onLogout. Each run of this lambda builds its own action from app, scope and
            // controller.
            navGraphBuilder.composable("alumni") {
                AlumniScreen(navController, userName, AlumniLogoutAction(app, scope, navController)::invoke)
            }
            navGraphBuilder.composable("certificate_register") {
                CertificateRegisterScreen(navController, userName, onLogout)
            }
            // Unlike the other student routes, studentId is optional here. 'achievements' alone
            // gives '', which longArg turns into 0L, and that is passed on directly rather than
            // mapped to null.
            navGraphBuilder.composable(
                "achievements?studentId={studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType; defaultValue = "" })
            ) {
                AchievementsScreen(navController, it.longArg("studentId"), userName, onLogout)
            }
            // The logout action object is passed itself, not through ::invoke or onLogout. A new
            // one is built each time this lambda runs.
            navGraphBuilder.composable("leave_requests") {
                LeaveRequestsScreen(navController, userName, LeaveRequestsLogoutAction(app, scope, navController))
            }
            // The lesson log, staff messages, meetings, notices, invigilation and merit
            // certificate screens all take controller, name and onLogout.
            navGraphBuilder.composable("lesson_log") {
                LessonLogScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("staff_messages") {
                StaffMessagesScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("staff_meetings") {
                StaffMeetingsScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("staff_notices") {
                StaffNoticesScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("invigilation") {
                InvigilationScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("merit_certificates") {
                MeritCertificatesScreen(navController, userName, onLogout)
            }
            // The annual report and the insight screens below share the common three-value
            // signature and declare no route arguments.
            navGraphBuilder.composable("annual_report") {
                AnnualReportScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("marks_tracker") {
                MarksTrackerScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("teacher_workload") {
                TeacherWorkloadScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("board_results") {
                BoardResultsScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("monthly_parent_report") {
                MonthlyReportScreen(navController, userName, onLogout)
            }
            navGraphBuilder.composable("parent_contacts") {
                ParentContactsScreen(navController, userName, onLogout)
            }
    }
}
