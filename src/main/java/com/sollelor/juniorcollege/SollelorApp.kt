/*
 * Keeps one process-wide coroutine scope and a set of lazily built objects: the database, the
 * session, the app lock, a directly exposed DAO and repositories that wrap DAOs taken from that
 * database. Each property uses `by lazy`, which by default is synchronized, so each is created at
 * most once, by whichever thread reads it first. The first read of any DAO-backed property opens
 * the database through `database`. Some repositories depend on others, so reading the subjects or
 * marks CSV repository also builds the exam module repository. `onCreate` sets up crash reporting
 * and the activity log when the process starts, before any activity is created.
 */
package com.sollelor.juniorcollege

import android.app.Application
import com.sollelor.juniorcollege.data.local.SollelorDatabase
import com.sollelor.juniorcollege.data.repository.AdmissionSettingsRepository
import com.sollelor.juniorcollege.data.repository.AlumniRepository
import com.sollelor.juniorcollege.data.repository.AttendanceRepository
import com.sollelor.juniorcollege.data.repository.AuditRepository
import com.sollelor.juniorcollege.data.repository.AuthRepository
import com.sollelor.juniorcollege.data.repository.BackupRepository
import com.sollelor.juniorcollege.data.repository.BoardResultRepository
import com.sollelor.juniorcollege.data.repository.ContactLogRepository
import com.sollelor.juniorcollege.data.repository.CsvRepository
import com.sollelor.juniorcollege.data.repository.DeleteRequestRepository
import com.sollelor.juniorcollege.data.repository.DocumentsCsvRepository
import com.sollelor.juniorcollege.data.repository.EnquiryRepository
import com.sollelor.juniorcollege.data.repository.EventRepository
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.ExamRoomRepository
import com.sollelor.juniorcollege.data.repository.FeeRepository
import com.sollelor.juniorcollege.data.repository.FeesCsvRepository
import com.sollelor.juniorcollege.data.repository.HolidayRepository
import com.sollelor.juniorcollege.data.repository.MarksCsvRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.NoticeRepository
import com.sollelor.juniorcollege.data.repository.OfficeRepository
import com.sollelor.juniorcollege.data.repository.PhotoImportRepository
import com.sollelor.juniorcollege.data.repository.ScholarshipRepository
import com.sollelor.juniorcollege.data.repository.StaffAttendanceRepository
import com.sollelor.juniorcollege.data.repository.StaffRepository
import com.sollelor.juniorcollege.data.repository.StudentDocumentsRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.data.repository.SubjectsCsvRepository
import com.sollelor.juniorcollege.data.repository.SyncRepository
import com.sollelor.juniorcollege.data.repository.TimetableRepository
import com.sollelor.juniorcollege.util.ActivityLog
import com.sollelor.juniorcollege.util.AppLock
import com.sollelor.juniorcollege.util.CrashReporter
import com.sollelor.juniorcollege.util.MasterTombstones
import com.sollelor.juniorcollege.util.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The application: builds the database, the session and every repository once, on first use. */
class SollelorApp : Application() {

    /**
     * SupervisorJob keeps a failed child coroutine from cancelling the scope or its sibling
     * coroutines, and Dispatchers.Default runs that work off the main thread.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Takes the Application itself as the context, so the database is tied to the process rather
     * than to any screen; every DAO read below goes through this property.
     */
    val database by lazy { SollelorDatabase.getInstance(this) }
    val sessionManager by lazy { SessionManager(this) }
    val appLock by lazy { AppLock(this) }
    /**
     * Exposed as a bare DAO, with no repository around it.
     */
    val staffCommsDao by lazy { database.staffCommsDao() }

    /**
     * Gets the whole database and the app, not single DAOs, unlike most repositories here.
     */
    val syncRepository by lazy { SyncRepository(database, this) }
    val studentRepository by lazy { StudentRepository(database.studentDao()) }
    /**
     * The MasterTombstones object is built inside the lazy block, so only one is made, and it
     * belongs to this repository.
     */
    val masterRepository by lazy { MasterRepository(database.masterDao(), MasterTombstones(this)) }
    val attendanceRepository by lazy { AttendanceRepository(database.attendanceDao()) }
    val auditRepository by lazy { AuditRepository(database.auditLogDao()) }
    /**
     * Uses the same audit log DAO getter as `auditRepository`, so both work on the audit_log
     * table.
     */
    val authRepository by lazy { AuthRepository(database.userDao(), database.auditLogDao()) }
    val backupRepository by lazy { BackupRepository(this, database) }
    val csvRepository by lazy { CsvRepository(this, database.studentDao(), database.masterDao(), database.importHistoryDao()) }
    val boardResultRepository by lazy { BoardResultRepository(database.boardResultDao()) }
    val examModuleRepository by lazy { ExamModuleRepository(database.examModuleDao(), this) }
    val enquiryRepository by lazy { EnquiryRepository(database.enquiryDao()) }
    val feeRepository by lazy { FeeRepository(database.feeDao()) }
    /**
     * Shares the admission settings DAO with `admissionSettingsRepository`, so both read and write
     * the same settings rows.
     */
    val timetableRepository by lazy { TimetableRepository(database.timetableDao(), database.admissionSettingDao()) }
    val staffRepository by lazy { StaffRepository(database.staffDao()) }
    val staffAttendanceRepository by lazy { StaffAttendanceRepository(database.staffAttendanceDao()) }
    val deleteRequestRepository by lazy { DeleteRequestRepository(database.deleteRequestDao(), this) }
    val officeRepository by lazy { OfficeRepository(database.officeDao()) }
    val admissionSettingsRepository by lazy { AdmissionSettingsRepository(database.admissionSettingDao()) }
    val holidayRepository by lazy { HolidayRepository(database.holidayDao()) }
    val contactLogRepository by lazy { ContactLogRepository(database.contactLogDao()) }
    val studentDocumentsRepository by lazy { StudentDocumentsRepository(database.studentDocumentsDao()) }
    val eventRepository by lazy { EventRepository(this, database.eventDao()) }
    val noticeRepository by lazy { NoticeRepository(database.noticeDao()) }
    val examRoomRepository by lazy { ExamRoomRepository(database.examRoomDao()) }
    val alumniRepository by lazy { AlumniRepository(database.alumniDao()) }
    val scholarshipRepository by lazy { ScholarshipRepository(database.scholarshipDao()) }
    val feesCsvRepository by lazy { FeesCsvRepository(this, database.studentDao(), database.feeDao()) }
    /**
     * Needs `examModuleRepository`, so the first read here builds that repository too, if it has
     * not been built yet.
     */
    val subjectsCsvRepository by lazy { SubjectsCsvRepository(this, database.studentDao(), database.masterDao(), examModuleRepository) }
    val marksCsvRepository by lazy { MarksCsvRepository(this, database.studentDao(), database.masterDao(), examModuleRepository) }
    val photoImportRepository by lazy { PhotoImportRepository(this, database.studentDao()) }
    val documentsCsvRepository by lazy { DocumentsCsvRepository(this, database.studentDao(), database.studentDocumentsDao()) }

    override fun onCreate() {
        super.onCreate()
        // CrashReporter is installed before ActivityLog.init, so it is already in place while the
        // log starts.
        CrashReporter.install(this)
        ActivityLog.init(this)
    }
}
