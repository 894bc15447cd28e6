package com.sollelor.juniorcollege

import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import kotlinx.coroutines.CoroutineScope

/**
 * SollelorNavGraph — navigation graph registering every screen route of the app.
 */
internal class SollelorNavGraph(
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope,
    private val userIdDelegate: State<String?>,
) : (NavGraphBuilder) -> Unit {
    /**
     * Called once with the host's graph builder, so this object can be handed over wherever a
     * NavGraphBuilder block is expected. The screens receive navController, userName, app and
     * scope as they were at construction. A changed userName needs a new instance. The user id is
     * passed as a State, so screens read its current value when they compose.
     */
    override fun invoke(
        navGraphBuilder: NavGraphBuilder,
    ) {
        // Route names are the keys that navigate() calls elsewhere must spell exactly. Renaming
        // one here without updating those calls leaves them pointing at no destination.
        navGraphBuilder.composable("login") {
                LoginScreen(navController)
            }
            navGraphBuilder.composable("dashboard") {
                DashboardScreen(navController, userName, app, scope)
            }
            // The filter is a query argument, so a plain "student_list" still matches and the
            // screen receives "active".
            navGraphBuilder.composable(
                "student_list?filter={filter}",
                arguments = listOf(navArgument("filter") { type = NavType.StringType; defaultValue = "active" })
            ) {
                StudentListScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("student_add") {
                StudentAddScreen(navController)
            }
            // studentId is a path segment with no default, so it is required. Navigating to
            // "student_edit" alone matches no destination. The same holds for every "{...}" path
            // route below.
            navGraphBuilder.composable(
                "student_edit/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentEditScreen(navController)
            }
            navGraphBuilder.composable(
                "student_profile/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentProfileScreen(navController, userName)
            }
            navGraphBuilder.composable(
                "student_attendance_history/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentAttendanceHistoryScreen(navController)
            }
            navGraphBuilder.composable(
                "student_fees/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentFeesScreen(navController)
            }
            navGraphBuilder.composable(
                "student_exams/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentExamsScreen(navController)
            }
            navGraphBuilder.composable(
                "student_subjects/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentSubjectsScreen(navController)
            }
            // Both ids are required path segments and must be supplied in this order: student
            // first, then exam.
            navGraphBuilder.composable(
                "student_exam_marks/{studentId}/{examId}",
                arguments = listOf(
                    navArgument("studentId") { type = NavType.StringType },
                    navArgument("examId") { type = NavType.StringType }
                )
            ) {
                StudentExamMarksScreen(navController, userName)
            }
            navGraphBuilder.composable("recycle_bin") {
                RecycleBinScreen(navController, userName, app, scope)
            }
            // Omitting date is allowed. The screen then receives the empty-string default, never
            // null.
            navGraphBuilder.composable(
                "attendance_mark?date={date}",
                arguments = listOf(navArgument("date") { type = NavType.StringType; defaultValue = "" })
            ) {
                // Passes the user id State itself rather than its value, so a change after login
                // reaches this screen without rebuilding the graph.
                AttendanceMarkScreen(navController, userName, userIdDelegate, app, scope)
            }
            // All four filters are optional query arguments and each defaults to an empty string.
            // A link may set only status, for example, and leave the other three unset.
            navGraphBuilder.composable(
                "attendance_day_list?date={date}&status={status}&classId={classId}&streamId={streamId}",
                arguments = listOf(
                    navArgument("date") { type = NavType.StringType; defaultValue = "" },
                    navArgument("status") { type = NavType.StringType; defaultValue = "" },
                    navArgument("classId") { type = NavType.StringType; defaultValue = "" },
                    navArgument("streamId") { type = NavType.StringType; defaultValue = "" },
                )
            ) {
                AttendanceDayListScreen(navController)
            }
            navGraphBuilder.composable("attendance_report") {
                AttendanceReportScreen(navController)
            }
            navGraphBuilder.composable("attendance_monthly") {
                AttendanceMonthlyScreen(navController)
            }
            navGraphBuilder.composable("attendance_defaulters") {
                AttendanceDefaultersScreen(navController)
            }
            navGraphBuilder.composable("fees_defaulters") {
                FeesDefaultersScreen(navController)
            }
            navGraphBuilder.composable("exam_result_sheet") {
                ExamResultSheetScreen(navController)
            }
            navGraphBuilder.composable("exam_hub") {
                ExamHubScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("exam_timetable") {
                ExamTimetableScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("exam_admit_cards") {
                ExamAdmitCardsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("seating_plan") {
                SeatingPlanScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("subject_management") {
                SubjectManagementScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("certificate_report") {
                CertificateReportScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("form_fillup_report") {
                FormFillupReportScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("form_fillup_tab") {
                FormFillupTabScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("board_exam_readiness") {
                BoardExamReadinessScreen(navController, userName, app, scope)
            }
            // enquiryId is a required path segment. An admission form cannot be opened from this
            // route without naming an enquiry.
            navGraphBuilder.composable(
                "admission_form/{enquiryId}",
                arguments = listOf(navArgument("enquiryId") { type = NavType.StringType })
            ) {
                AdmissionFormScreen(navController, userName)
            }
            navGraphBuilder.composable("admission_pipeline") {
                AdmissionPipelineScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("enquiries") {
                EnquiriesScreen(navController, userName, app, scope)
            }
            // Shares the enquiryId argument name with admission_form. Both routes take the same id
            // from the enquiry list.
            navGraphBuilder.composable(
                "enquiry_edit/{enquiryId}",
                arguments = listOf(navArgument("enquiryId") { type = NavType.StringType })
            ) {
                EnquiryEditScreen(navController, userName)
            }
            // mode is optional and defaults to an empty string, so plain "timetable" is valid.
            navGraphBuilder.composable(
                "timetable?mode={mode}",
                arguments = listOf(navArgument("mode") { type = NavType.StringType; defaultValue = "" })
            ) {
                TimetableScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("follow_ups") {
                FollowUpsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable(
                "student_contact_log/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentContactLogScreen(navController, userName)
            }
            navGraphBuilder.composable("passport_photos") {
                PassportPhotosScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("photo_mode") {
                PhotoModeScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("consecutive_absentees") {
                ConsecutiveAbsenteesScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("duplicate_students") {
                DuplicateStudentsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("exam_analysis") {
                ExamAnalysisScreen(navController)
            }
            navGraphBuilder.composable("at_risk_students") {
                AtRiskStudentsScreen(navController, userName, app, scope)
            }
            // Every argument here is optional. Callers may pass any subset, by name, in any order.
            // Free-text values such as title are query parameters, so an '&', '=' or '?' inside
            // them must be URI-encoded or the value is cut short. hostellerOnly is declared as a
            // string, so it arrives as text, "false" when absent. extraCol falls back to "none"
            // rather than an empty string.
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
                ReportStudentTableScreen(navController, userName, app, scope)
            }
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
                NoticesScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("staff_directory") {
                StaffDirectoryScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("staff_attendance") {
                StaffAttendanceScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("staff_reports") {
                StaffReportsScreen(navController, userName, app, scope)
            }
            // staffId is required here. This history route is keyed by staff, not by the studentId
            // used in the student routes.
            navGraphBuilder.composable(
                "staff_attendance_history/{staffId}",
                arguments = listOf(navArgument("staffId") { type = NavType.StringType })
            ) {
                StaffAttendanceHistoryScreen(navController)
            }
            navGraphBuilder.composable("events") {
                EventsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("event_add") {
                EventAddScreen(navController, userName)
            }
            // eventId is required for edit and detail. event_add takes no id.
            navGraphBuilder.composable(
                "event_edit/{eventId}",
                arguments = listOf(navArgument("eventId") { type = NavType.StringType })
            ) {
                EventEditScreen(navController, userName)
            }
            navGraphBuilder.composable(
                "event_detail/{eventId}",
                arguments = listOf(navArgument("eventId") { type = NavType.StringType })
            ) {
                EventDetailScreen(navController, userName)
            }
            navGraphBuilder.composable("class_marks_entry") {
                ClassMarksEntryScreen(navController, userName)
            }
            navGraphBuilder.composable("id_cards") {
                IdCardsScreen(navController)
            }
            navGraphBuilder.composable("fee_collection") {
                FeeCollectionScreen(navController)
            }
            navGraphBuilder.composable("promotion") {
                PromotionScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable(
                "student_certificate/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentCertificateScreen(navController)
            }
            navGraphBuilder.composable(
                "student_documents/{studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType })
            ) {
                StudentDocumentsScreen(navController)
            }
            navGraphBuilder.composable("app_lock") {
                AppLockScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("help") {
                HelpScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("important_contacts") {
                ImportantContactsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("manual") {
                ManualScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("user_guide") {
                UserGuideScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("activity_log") {
                ActivityLogScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("reports") {
                ReportsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("master_settings") {
                MasterSettingsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("backup") {
                BackupScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("csv_import") {
                CsvImportScreen(navController, userName, app, scope)
            }
            // forced is a string argument defaulting to "false". A caller wanting the forced
            // variant must put the text value in the query, as in "change_password?forced=true".
            navGraphBuilder.composable(
                "change_password?forced={forced}",
                arguments = listOf(navArgument("forced") { type = NavType.StringType; defaultValue = "false" })
            ) {
                // Gets the id State rather than userName, which every other screen here receives.
                ChangePasswordScreen(navController, userIdDelegate)
            }
            navGraphBuilder.composable("user_management") {
                // Along with the attendance marking screen, this is one of only two screens given
                // both the display name and the user id State.
                UserManagementScreen(navController, userName, userIdDelegate, app, scope)
            }
            navGraphBuilder.composable("batch_box") {
                BatchBoxScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("staff_letters") {
                StaffLettersScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("start_my_day") {
                StartMyDayScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("daily_summary") {
                DailySummaryScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("scholarships") {
                ScholarshipsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("alumni") {
                AlumniScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("certificate_register") {
                CertificateRegisterScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable(
                "achievements?studentId={studentId}",
                arguments = listOf(navArgument("studentId") { type = NavType.StringType; defaultValue = "" })
            ) {
                AchievementsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("leave_requests") {
                LeaveRequestsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("lesson_log") {
                LessonLogScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("staff_messages") {
                StaffMessagesScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("staff_meetings") {
                StaffMeetingsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("staff_notices") {
                StaffNoticesScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("invigilation") {
                InvigilationScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("merit_certificates") {
                MeritCertificatesScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("annual_report") {
                AnnualReportScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("marks_tracker") {
                MarksTrackerScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("teacher_workload") {
                TeacherWorkloadScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("board_results") {
                BoardResultsScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("monthly_parent_report") {
                MonthlyParentReportScreen(navController, userName, app, scope)
            }
            navGraphBuilder.composable("parent_contacts") {
                ParentContactsScreen(navController, userName, app, scope)
            }
    }
}
