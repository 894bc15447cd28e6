/*
 * Defines the app's single Room database: which entity classes it stores, which DAO objects
 * callers can get, and how a database file from any schema version 1 to 45 is brought up to
 * version 46. On first open, Room builds every table from the entity list. On later opens, it runs
 * the hand-written Migration objects one by one, chosen by their start and end versions, then
 * checks the resulting schema against the entities. Callers obtain the database only through
 * getInstance, which builds it at most once per process, and then reach the tables through the
 * abstract DAO accessors.
 */
package com.sollelor.juniorcollege.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.sollelor.juniorcollege.data.local.dao.AdmissionSettingDao
import com.sollelor.juniorcollege.data.local.dao.AlumniDao
import com.sollelor.juniorcollege.data.local.dao.AttendanceDao
import com.sollelor.juniorcollege.data.local.dao.AuditLogDao
import com.sollelor.juniorcollege.data.local.dao.BoardResultDao
import com.sollelor.juniorcollege.data.local.dao.ContactLogDao
import com.sollelor.juniorcollege.data.local.dao.DeleteRequestDao
import com.sollelor.juniorcollege.data.local.dao.EnquiryDao
import com.sollelor.juniorcollege.data.local.dao.EventDao
import com.sollelor.juniorcollege.data.local.dao.ExamDao
import com.sollelor.juniorcollege.data.local.dao.ExamModuleDao
import com.sollelor.juniorcollege.data.local.dao.ExamRoomDao
import com.sollelor.juniorcollege.data.local.dao.FeeDao
import com.sollelor.juniorcollege.data.local.dao.HolidayDao
import com.sollelor.juniorcollege.data.local.dao.ImportHistoryDao
import com.sollelor.juniorcollege.data.local.dao.MasterDao
import com.sollelor.juniorcollege.data.local.dao.NoticeDao
import com.sollelor.juniorcollege.data.local.dao.OfficeDao
import com.sollelor.juniorcollege.data.local.dao.ScholarshipDao
import com.sollelor.juniorcollege.data.local.dao.StaffAttendanceDao
import com.sollelor.juniorcollege.data.local.dao.StaffCommsDao
import com.sollelor.juniorcollege.data.local.dao.StaffDao
import com.sollelor.juniorcollege.data.local.dao.StudentDao
import com.sollelor.juniorcollege.data.local.dao.StudentDocumentsDao
import com.sollelor.juniorcollege.data.local.dao.TimetableDao
import com.sollelor.juniorcollege.data.local.dao.UserDao
import com.sollelor.juniorcollege.data.local.entity.AcademicYearEntity
import com.sollelor.juniorcollege.data.local.entity.AchievementEntity
import com.sollelor.juniorcollege.data.local.entity.AdmissionSettingEntity
import com.sollelor.juniorcollege.data.local.entity.AlumniEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AuditLogEntity
import com.sollelor.juniorcollege.data.local.entity.BatchEntity
import com.sollelor.juniorcollege.data.local.entity.BoardResultEntity
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.CollegeDetailsEntity
import com.sollelor.juniorcollege.data.local.entity.ContactLogEntity
import com.sollelor.juniorcollege.data.local.entity.CourseEntity
import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.EventEntity
import com.sollelor.juniorcollege.data.local.entity.EventPhotoEntity
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.ExamMarkEntity
import com.sollelor.juniorcollege.data.local.entity.ExamRecordEntity
import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity
import com.sollelor.juniorcollege.data.local.entity.ExamScheduleEntity
import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.data.local.entity.HolidayEntity
import com.sollelor.juniorcollege.data.local.entity.ImportHistoryEntity
import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity
import com.sollelor.juniorcollege.data.local.entity.LessonLogEntity
import com.sollelor.juniorcollege.data.local.entity.NoticeEntity
import com.sollelor.juniorcollege.data.local.entity.ScholarshipEntity
import com.sollelor.juniorcollege.data.local.entity.SectionEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity
import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity
import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentFeeEntity
import com.sollelor.juniorcollege.data.local.entity.StudentSubjectEntity
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePlanEntity
import com.sollelor.juniorcollege.data.local.entity.UserEntity

/**
 * Room checks each migrated table against these entity classes after the migrations finish and
 * throws if a column, type, nullability, primary key or index differs. Any column added to an
 * entity therefore needs a matching migration step whose SQL declares exactly the same definition.
 * With exportSchema = false, Room writes no schema JSON files, so those SQL strings are the only
 * record of past schemas. The version number must equal the end version of the newest Migration
 * registered in getInstance.
 */
@Database(
    entities = [
        UserEntity::class, AcademicYearEntity::class, CourseEntity::class, StreamEntity::class, ClassEntity::class,
        BatchEntity::class, SectionEntity::class, StudentEntity::class, AttendanceEntity::class, SubjectEntity::class,
        StudentSubjectEntity::class, ExamEntity::class, ExamMarkEntity::class, CollegeDetailsEntity::class, AuditLogEntity::class,
        HolidayEntity::class, EventEntity::class, EventPhotoEntity::class, NoticeEntity::class,
        StaffEntity::class, StaffAttendanceEntity::class, ContactLogEntity::class,
        EnquiryEntity::class, TimetablePeriodEntity::class, TimetableEntryEntity::class, SubstitutionEntity::class,
        TimetablePlanEntity::class, LessonLogEntity::class,
        AdmissionSettingEntity::class, ExamRoomEntity::class,
        StudentFeeEntity::class, FeePaymentEntity::class, ExamRecordEntity::class,
        ScholarshipEntity::class, AlumniEntity::class, BoardResultEntity::class,
        ExamScheduleEntity::class, StudentDocumentsEntity::class, StaffMessageEntity::class,
        AchievementEntity::class, LeaveRequestEntity::class, StaffMeetingEntity::class, StaffNoticeEntity::class,
        DeleteRequestEntity::class, ImportHistoryEntity::class
    ],
    version = 46,
    exportSchema = false
)
/**
 * Room generates the concrete subclass at build time, so this class is never instantiated
 * directly; getInstance is the way in.
 */
abstract class SollelorDatabase : RoomDatabase() {

    /**
     * Room implements each accessor below in the generated subclass, backed by the DAO interface's
     * annotated queries. All of them share this one database and its connection pool.
     */
    abstract fun userDao(): UserDao
    abstract fun masterDao(): MasterDao
    abstract fun studentDao(): StudentDao
    abstract fun attendanceDao(): AttendanceDao
    abstract fun examDao(): ExamDao
    abstract fun feeDao(): FeeDao
    abstract fun scholarshipDao(): ScholarshipDao
    abstract fun alumniDao(): AlumniDao
    abstract fun boardResultDao(): BoardResultDao
    abstract fun studentDocumentsDao(): StudentDocumentsDao
    abstract fun officeDao(): OfficeDao
    abstract fun eventDao(): EventDao
    abstract fun noticeDao(): NoticeDao
    abstract fun staffDao(): StaffDao
    abstract fun staffAttendanceDao(): StaffAttendanceDao
    abstract fun contactLogDao(): ContactLogDao
    abstract fun enquiryDao(): EnquiryDao
    abstract fun timetableDao(): TimetableDao
    abstract fun admissionSettingDao(): AdmissionSettingDao
    abstract fun examModuleDao(): ExamModuleDao
    abstract fun examRoomDao(): ExamRoomDao
    abstract fun staffCommsDao(): StaffCommsDao
    abstract fun auditLogDao(): AuditLogDao
    abstract fun holidayDao(): HolidayDao
    abstract fun importHistoryDao(): ImportHistoryDao
    abstract fun deleteRequestDao(): DeleteRequestDao

    /**
     * The companion holds the file name, every schema migration and the cached instance, so all of
     * these stay shared across the process.
     */
    companion object {
        /**
         * This is the file name under the app's database directory. Changing it makes Room open a
         * different, empty file instead of migrating the existing one.
         */
        const val DB_NAME = "sollelor_erp.db"

        /**
         * Migration 1 → 2: adds `remoteId` to the core tables for sync mapping,
         * plus `updatedAt` on college details.
         * Adds the columns only — existing data stays untouched.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            // remoteId is added as nullable TEXT without a default, so every row that already
            // exists gets NULL here. None of these ALTERs rewrites existing values.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE students ADD COLUMN remoteId TEXT")
                db.execSQL("ALTER TABLE attendance ADD COLUMN remoteId TEXT")
                db.execSQL("ALTER TABLE academic_years ADD COLUMN remoteId TEXT")
                db.execSQL("ALTER TABLE courses ADD COLUMN remoteId TEXT")
                db.execSQL("ALTER TABLE streams ADD COLUMN remoteId TEXT")
                db.execSQL("ALTER TABLE college_classes ADD COLUMN remoteId TEXT")
                db.execSQL("ALTER TABLE batches ADD COLUMN remoteId TEXT")
                db.execSQL("ALTER TABLE sections ADD COLUMN remoteId TEXT")
                db.execSQL("ALTER TABLE college_details ADD COLUMN remoteId TEXT")
                // SQLite rejects ADD COLUMN ... NOT NULL unless a non-null default is given, so
                // the DEFAULT 0 is what lets existing college_details rows take the column. The
                // same rule explains the DEFAULT on every NOT NULL column added in the later
                // migrations.
                db.execSQL("ALTER TABLE college_details ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0")
            }
        }

        /** 2 → 3: forced password change flag; the default admin must change it. */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            // All existing users get 0 from the default, and only the following UPDATE raises it.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE users ADD COLUMN mustChangePassword INTEGER NOT NULL DEFAULT 0")
                // Only rows whose username is exactly 'admin' are set to 1. If no such row exists,
                // the statement changes nothing and the migration still succeeds.
                db.execSQL("UPDATE users SET mustChangePassword = 1 WHERE username = 'admin'")
            }
        }

        /** 3 → 4: student fees, fee payments and exam records. */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            // These CREATE TABLE strings must match what Room generates for the entities at this
            // version, backticks aside. IF NOT EXISTS leaves an already present table untouched,
            // even if its columns differ.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Because studentId is the primary key, student_fees holds at most one row per
                // student. Payments go in a separate table with its own autoincrement id, so one
                // student can have many payments.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `student_fees` (`studentId` INTEGER NOT NULL, `totalCourseFee` REAL NOT NULL, `dues` REAL NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`studentId`))"
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `fee_payments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `studentId` INTEGER NOT NULL, `billNo` TEXT NOT NULL, `date` TEXT NOT NULL, `amount` REAL NOT NULL, `note` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)"
                )
                // exam_records stores the exam and subject names as free text. It has no link to
                // the exams or subjects tables, which only appear in the 6 → 7 step.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `exam_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `studentId` INTEGER NOT NULL, `examName` TEXT NOT NULL, `subject` TEXT NOT NULL, `maxMarks` REAL NOT NULL, `marksObtained` REAL NOT NULL, `examDate` TEXT NOT NULL, `remarks` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)"
                )
            }
        }

        /** 4 → 5: user sync fields (updatedAt + remoteId), stamped with the current time. */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            // The columns are added first and the timestamp is written afterwards. The UPDATE
            // needs the column to exist, and the DEFAULT 0 would otherwise leave every row at 0.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE users ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE users ADD COLUMN remoteId TEXT")
                // The Kotlin template evaluates currentTimeMillis once, when migrate runs, and
                // splices it into the SQL as a literal. Every existing user row therefore receives
                // the same timestamp. Users inserted later carry whatever updatedAt the app
                // writes.
                db.execSQL("UPDATE users SET updatedAt = ${System.currentTimeMillis()}")
            }
        }

        /** 5 → 6: sync fields for fees, fee payments and exam records. */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            // student_fees only gets remoteId here because it already had updatedAt since 3 → 4.
            // The other two tables need updatedAt, isDeleted and remoteId.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE student_fees ADD COLUMN remoteId TEXT")
                db.execSQL("ALTER TABLE fee_payments ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE fee_payments ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE fee_payments ADD COLUMN remoteId TEXT")
                // Existing payments take their creation time as their last-update time rather than
                // 0. For example, a row with createdAt 5000 ends with updatedAt 5000, so it does
                // not look older than it is.
                db.execSQL("UPDATE fee_payments SET updatedAt = createdAt")
                db.execSQL("ALTER TABLE exam_records ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE exam_records ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE exam_records ADD COLUMN remoteId TEXT")
                // This applies the same createdAt-to-updatedAt seeding to exam_records. It must
                // run after the ALTER above that creates the column.
                db.execSQL("UPDATE exam_records SET updatedAt = createdAt")
            }
        }

        /** 6 → 7: subjects, student subjects, exams and exam marks. */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            // These four tables are new, so no data is copied. The exams row has no class or
            // maximum-marks columns yet; those arrive in 14 → 15.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `subjects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `stream` TEXT NOT NULL, `category` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `remoteId` TEXT)"
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `student_subjects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `studentId` INTEGER NOT NULL, `subjectId` INTEGER NOT NULL, `remoteId` TEXT)"
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `exams` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `examDate` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `remoteId` TEXT)"
                )
                // exam_marks joins student, exam and subject by plain INTEGER columns with no
                // FOREIGN KEY clause. SQLite therefore does not stop a mark from pointing at a
                // deleted or missing row.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `exam_marks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `studentId` INTEGER NOT NULL, `examId` INTEGER NOT NULL, `subjectId` INTEGER NOT NULL, `marks` REAL NOT NULL, `maxMarks` REAL NOT NULL, `isAbsent` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `remoteId` TEXT)"
                )
            }
        }

        /** 7 → 8: remoteId for the audit log. */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            // The new audit_log column is nullable, so all existing log rows get NULL.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE audit_log ADD COLUMN remoteId TEXT")
            }
        }

        /** 8 → 9: holidays table. */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            // The primary key is the date text itself, so there can be only one holiday row per
            // distinct date string. Inserting the same date again conflicts at the key.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `holidays` (`date` TEXT NOT NULL, `note` TEXT NOT NULL, PRIMARY KEY(`date`))"
                )
            }
        }

        /** 9 → 10: student caste, PEN number and APAAR id. */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            // All three columns default to an empty string rather than NULL, so existing students
            // read back as '' in these fields.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE students ADD COLUMN caste TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE students ADD COLUMN penNo TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE students ADD COLUMN apaarId TEXT NOT NULL DEFAULT ''")
            }
        }

        /** 10 → 11: events and event photos. */
        val MIGRATION_10_11 = object : Migration(10, 11) {
            // events and event_photos are linked only by event_photos.eventId, with no FOREIGN
            // KEY. Removing an event row does not remove its photos at SQL level.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `eventDate` TEXT NOT NULL, `description` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `remoteId` TEXT)"
                )
                // remoteUrl is nullable while localUri is required, so a photo row can exist with
                // only a local reference.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `event_photos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` INTEGER NOT NULL, `localUri` TEXT NOT NULL, `remoteUrl` TEXT, `addedBy` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `remoteId` TEXT)"
                )
            }
        }

        /** 11 → 12: notices table. */
        val MIGRATION_11_12 = object : Migration(11, 12) {
            // targetClassId is nullable INTEGER, so a notice row may have no class value at all,
            // unlike most columns here.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `notices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, `noticeDate` TEXT NOT NULL, `targetClassId` INTEGER, `createdBy` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `remoteId` TEXT)"
                )
            }
        }

        /** 12 → 13: staff directory table. */
        val MIGRATION_12_13 = object : Migration(12, 13) {
            // The staff table starts with name, designation, phone, subjects and joining date.
            // Later steps add classes, login, dob, fatherName and address.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `staff` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `designation` TEXT NOT NULL, `phone` TEXT NOT NULL, `subjects` TEXT NOT NULL, `dateOfJoining` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `remoteId` TEXT)"
                )
            }
        }

        /** 13 → 14: holiday sync fields (updatedAt + isDeleted). */
        val MIGRATION_13_14 = object : Migration(13, 14) {
            // Existing holidays get updatedAt 0 and isDeleted 0, i.e. not deleted. They were
            // previously keyed by date only, with no sync columns.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `holidays` ADD COLUMN `updatedAt` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `holidays` ADD COLUMN `isDeleted` INTEGER NOT NULL DEFAULT 0")
            }
        }

        /** 14 → 15: exam max marks + class/batch/stream links. */
        val MIGRATION_14_15 = object : Migration(14, 15) {
            // Existing exams get maxMarks 100 from the default. The three link columns are
            // nullable with no default, so they are NULL for every exam created before this
            // version.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `exams` ADD COLUMN `maxMarks` REAL NOT NULL DEFAULT 100")
                db.execSQL("ALTER TABLE `exams` ADD COLUMN `classId` INTEGER")
                db.execSQL("ALTER TABLE `exams` ADD COLUMN `batchId` INTEGER")
                db.execSQL("ALTER TABLE `exams` ADD COLUMN `streamId` INTEGER")
            }
        }

        /** 15 → 16: per-subject exam schedule (date per subject). */
        val MIGRATION_15_16 = object : Migration(15, 16) {
            // classId is nullable while streamId and subjectId are required. A schedule row can
            // therefore name a stream and subject without a class.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `exam_schedule` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `examId` INTEGER NOT NULL, `classId` INTEGER, `streamId` INTEGER NOT NULL, `subjectId` INTEGER NOT NULL, `examDate` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `remoteId` TEXT)"
                )
            }
        }

        /** 16 → 17: exam rules (pass %, grace, lock). */
        val MIGRATION_16_17 = object : Migration(16, 17) {
            // The defaults give every pre-existing exam a passPercent of 33, graceMarks of 0 and
            // locked of 0.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `exams` ADD COLUMN `passPercent` REAL NOT NULL DEFAULT 33")
                db.execSQL("ALTER TABLE `exams` ADD COLUMN `graceMarks` REAL NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `exams` ADD COLUMN `locked` INTEGER NOT NULL DEFAULT 0")
            }
        }

        /** 17 → 18: student profile details (joining date, hosteller, hostel room). */
        val MIGRATION_17_18 = object : Migration(17, 18) {
            // dateOfJoining and hostelRoom become '' for existing students, and isHosteller
            // becomes 0.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `students` ADD COLUMN `dateOfJoining` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `students` ADD COLUMN `isHosteller` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `students` ADD COLUMN `hostelRoom` TEXT NOT NULL DEFAULT ''")
            }
        }

        /** 18 → 19: Aadhaar last-4 on students. */
        val MIGRATION_18_19 = object : Migration(18, 19) {
            // The column is NOT NULL with an empty-string default, so existing students read back
            // ''.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `students` ADD COLUMN `aadhaarLast4` TEXT NOT NULL DEFAULT ''")
            }
        }

        /** 19 → 20: UDISE code + adn1–3 fields on students, and the student documents table. */
        val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Unlike the other student columns added here, this one has a non-empty literal
                // default, so every existing student row receives that exact text.
                db.execSQL("ALTER TABLE `students` ADD COLUMN `udiseCode` TEXT NOT NULL DEFAULT '21291600176'")
                // adn1, adn2 and adn3 default to an empty string, like most text columns added to
                // students.
                db.execSQL("ALTER TABLE `students` ADD COLUMN `adn1` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `students` ADD COLUMN `adn2` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `students` ADD COLUMN `adn3` TEXT NOT NULL DEFAULT ''")
                // student_documents is keyed by studentId, so there is at most one checklist row
                // per student. Each document is stored as an INTEGER column.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `student_documents` (`studentId` INTEGER NOT NULL, `tenthCertificate` INTEGER NOT NULL, `conductCertificate` INTEGER NOT NULL, `migrationCertificate` INTEGER NOT NULL, `slc` INTEGER NOT NULL, `aadhaarCopy` INTEGER NOT NULL, `casteCertificateCopy` INTEGER NOT NULL, `residenceCertificateCopy` INTEGER NOT NULL, `incomeCertificateCopy` INTEGER NOT NULL, `bankPassbookCopy` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `remoteId` TEXT, PRIMARY KEY(`studentId`))"
                )
            }
        }

        /** 20 → 21: subject sync fields (updatedAt + isDeleted). */
        val MIGRATION_20_21 = object : Migration(20, 21) {
            // Subjects created before this version get updatedAt 0 and isDeleted 0.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `subjects` ADD COLUMN `updatedAt` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `subjects` ADD COLUMN `isDeleted` INTEGER NOT NULL DEFAULT 0")
            }
        }

        /** 21 → 22: document hand-out tracking (taken, taken date, given by, expected return date). */
        val MIGRATION_21_22 = object : Migration(21, 22) {
            // All four hand-out columns are TEXT with '' defaults, so existing document rows start
            // with empty values.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `student_documents` ADD COLUMN `docTaken` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `student_documents` ADD COLUMN `takenDate` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `student_documents` ADD COLUMN `givenBy` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `student_documents` ADD COLUMN `expectedReturnDate` TEXT NOT NULL DEFAULT ''")
            }
        }

        /** 22 → 23: student barcode + registration/board roll numbers + form-fill flag. */
        val MIGRATION_22_23 = object : Migration(22, 23) {
            // The three number columns default to '', and formFillupDone defaults to 0 for every
            // existing student.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `students` ADD COLUMN `barcodeNumber` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `students` ADD COLUMN `registrationNumber` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `students` ADD COLUMN `boardRollNumber` TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE `students` ADD COLUMN `formFillupDone` INTEGER NOT NULL DEFAULT 0")
            }
        }

        /** 23 → 24: daily staff attendance. */
        val MIGRATION_23_24 = object : Migration(23, 24) {
            // The table is created before its indexes because CREATE INDEX fails on a table that
            // does not exist.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `staff_attendance` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `staffId` INTEGER NOT NULL, `date` TEXT NOT NULL, `status` TEXT NOT NULL, `note` TEXT NOT NULL, `markedAt` INTEGER NOT NULL)"
                )
                // The unique (staffId, date) index allows at most one attendance row per staff
                // member per date string. A second insert for the same pair conflicts and is
                // handled according to the inserting DAO's conflict strategy.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_staff_attendance_staffId_date` ON `staff_attendance` (`staffId`, `date`)")
                // A plain index on date, separate from the composite one, serves lookups that
                // filter by date alone.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_staff_attendance_date` ON `staff_attendance` (`date`)")
            }
        }

        /** 24 → 25: remoteId for staff attendance. */
        val MIGRATION_24_25 = object : Migration(24, 25) {
            // remoteId is added as nullable TEXT, so existing staff attendance rows get NULL.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `staff_attendance` ADD COLUMN `remoteId` TEXT")
            }
        }

        /** 25 → 26: student contact log with follow-up dates. */
        val MIGRATION_25_26 = object : Migration(25, 26) {
            // contact_logs carries a uid text next to the numeric id, and the unique index below
            // ensures that no two rows share a uid.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `contact_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT NOT NULL, `studentId` INTEGER NOT NULL, `contactDate` TEXT NOT NULL, `channel` TEXT NOT NULL, `reason` TEXT NOT NULL, `note` TEXT NOT NULL, `followUpDate` TEXT NOT NULL, `followUpDone` INTEGER NOT NULL, `createdBy` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_contact_logs_uid` ON `contact_logs` (`uid`)")
                // These two non-unique indexes cover lookups by student and by followUpDate. The
                // index names follow Room's index_<table>_<columns> pattern, which the schema
                // check compares.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_logs_studentId` ON `contact_logs` (`studentId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_logs_followUpDate` ON `contact_logs` (`followUpDate`)")
            }
        }

        /** 26 → 27: enquiries + timetable periods, entries and substitutions. */
        val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // enquiries starts with a free-text status. The 27 → 28 step later rewrites
                // existing values into a new set of status strings.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `enquiries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT NOT NULL, `studentName` TEXT NOT NULL, `fatherName` TEXT NOT NULL, `gender` TEXT NOT NULL, `mobile` TEXT NOT NULL, `mobile2` TEXT NOT NULL, `address` TEXT NOT NULL, `classId` INTEGER, `streamId` INTEGER, `previousSchool` TEXT NOT NULL, `tenthPercent` TEXT NOT NULL, `category` TEXT NOT NULL, `needsHostel` INTEGER NOT NULL, `source` TEXT NOT NULL, `enquiryDate` TEXT NOT NULL, `status` TEXT NOT NULL, `followUpDate` TEXT NOT NULL, `notes` TEXT NOT NULL, `assignedTo` TEXT NOT NULL, `admittedAdmissionNo` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_enquiries_uid` ON `enquiries` (`uid`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_enquiries_status` ON `enquiries` (`status`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_enquiries_followUpDate` ON `enquiries` (`followUpDate`)")
                // timetable_periods is keyed by its period number, so each number maps to exactly
                // one label and time range.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `timetable_periods` (`number` INTEGER NOT NULL, `label` TEXT NOT NULL, `startTime` TEXT NOT NULL, `endTime` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, PRIMARY KEY(`number`))"
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `timetable_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `classId` INTEGER NOT NULL, `streamId` INTEGER NOT NULL, `day` INTEGER NOT NULL, `period` INTEGER NOT NULL, `subject` TEXT NOT NULL, `staffId` INTEGER, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                // This unique index on (classId, streamId, day, period) allows one entry per slot
                // for a class and stream. The 36 → 37 step replaces it with a section-aware
                // version.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_timetable_entries_classId_streamId_day_period` ON `timetable_entries` (`classId`, `streamId`, `day`, `period`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_timetable_entries_staffId` ON `timetable_entries` (`staffId`)")
                // substitutions stores originalStaffId as nullable and substituteStaffId as
                // required.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `substitutions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT NOT NULL, `period` INTEGER NOT NULL, `classId` INTEGER NOT NULL, `streamId` INTEGER NOT NULL, `originalStaffId` INTEGER, `substituteStaffId` INTEGER NOT NULL, `note` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                // This unique key limits substitutions to one per date, period, class and stream,
                // which 36 → 37 widens with sectionId.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_substitutions_date_period_classId_streamId` ON `substitutions` (`date`, `period`, `classId`, `streamId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_substitutions_date` ON `substitutions` (`date`)")
            }
        }

        /** 27 → 28: admissions workflow columns + status data migration + admission settings. */
        val MIGRATION_27_28 = object : Migration(27, 28) {
            // The loop adds 15 TEXT columns, each NOT NULL DEFAULT '', so every existing enquiry
            // has an empty value in all of them before the UPDATEs below run.
            override fun migrate(db: SupportSQLiteDatabase) {
                listOf(
                    "session", "stageDate", "confirmedDate",
                    "tokenMode", "tokenStatus", "samsRef", "samsDate", "govtResult",
                    "selectedDate", "enrolledDate", "feeStatus", "leftDate", "leftFromStage", "leftReason", "leftCollege"
                ).forEach { col ->
                    db.execSQL("ALTER TABLE `enquiries` ADD COLUMN `$col` TEXT NOT NULL DEFAULT ''")
                }
                // The three INTEGER columns default to 0 for existing enquiries.
                db.execSQL("ALTER TABLE `enquiries` ADD COLUMN `tokenAmount` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `enquiries` ADD COLUMN `joiningFormReceived` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `enquiries` ADD COLUMN `phase` INTEGER NOT NULL DEFAULT 0")
                // Map old statuses onto the new pipeline.
                db.execSQL("UPDATE enquiries SET status = 'ENQUIRY' WHERE status IN ('NEW', 'CONTACTED', 'VISITED', 'FORM_ISSUED')")
                // Each remap runs after all columns exist and before the stage-date seeding below.
                // Statuses not named in any of these UPDATEs keep their old value.
                db.execSQL("UPDATE enquiries SET status = 'SAMS_SUBMITTED' WHERE status = 'APPLIED'")
                db.execSQL("UPDATE enquiries SET status = 'ENROLLED' WHERE status = 'ADMITTED'")
                // Dropped enquiries become LEFT and also record leftFromStage = 'ENQUIRY'. This is
                // the only remap that fills a second column.
                db.execSQL("UPDATE enquiries SET status = 'LEFT', leftFromStage = 'ENQUIRY' WHERE status = 'DROPPED'")
                // Seed stage dates for pre-existing records.
                db.execSQL("UPDATE enquiries SET stageDate = date(updatedAt / 1000, 'unixepoch')")
                // This has to follow the stageDate seeding and the status remap. Only rows that
                // are now ENROLLED copy stageDate into enrolledDate; doing this earlier would copy
                // an empty string or miss rows still holding the old status.
                db.execSQL("UPDATE enquiries SET enrolledDate = stageDate WHERE status = 'ENROLLED'")
                // Left rows, including those just converted from DROPPED, copy stageDate into
                // leftDate.
                db.execSQL("UPDATE enquiries SET leftDate = stageDate WHERE status = 'LEFT'")
                // admission_settings is a key/value table keyed by settingKey, so each key holds
                // one value.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `admission_settings` (`settingKey` TEXT NOT NULL, `settingValue` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`settingKey`))"
                )
            }
        }

        /** 28 → 29: enquiry form data as one formJson blob. */
        val MIGRATION_28_29 = object : Migration(28, 29) {
            // Existing enquiries get an empty formJson string rather than NULL.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `enquiries` ADD COLUMN `formJson` TEXT NOT NULL DEFAULT ''")
            }
        }

        /** 29 → 30: enquiry photo URI. */
        val MIGRATION_29_30 = object : Migration(29, 30) {
            // photoUri is nullable with no default, so existing enquiries get NULL.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `enquiries` ADD COLUMN `photoUri` TEXT")
            }
        }

        /** 30 → 31: exam rooms with capacity. */
        val MIGRATION_30_31 = object : Migration(30, 31) {
            // This is a new table, so there are no existing rows to fill.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `exam_rooms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `capacity` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `remoteId` TEXT)"
                )
                // The unique index on name means two rooms cannot share the same name text.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_exam_rooms_name` ON `exam_rooms` (`name`)")
            }
        }

        /**
         * 32 → 33: scholarship tracker + alumni register.
         */
        val MIGRATION_32_33 = object : Migration(32, 33) {
            // scholarships is keyed by studentId alone, so a student holds at most one scholarship
            // row even though session is stored as a column.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `scholarships` (`studentId` INTEGER NOT NULL, `session` TEXT NOT NULL, `scheme` TEXT NOT NULL, `status` TEXT NOT NULL, `applicationNo` TEXT NOT NULL, `amount` INTEGER NOT NULL, `appliedDate` TEXT NOT NULL, `sanctionedDate` TEXT NOT NULL, `remarks` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `remoteId` TEXT, PRIMARY KEY(`studentId`))"
                )
                // alumni is likewise keyed by studentId, giving at most one alumni record per
                // student.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `alumni` (`studentId` INTEGER NOT NULL, `passingYear` TEXT NOT NULL, `boardResult` TEXT NOT NULL, `nextInstitution` TEXT NOT NULL, `nextCourse` TEXT NOT NULL, `city` TEXT NOT NULL, `phone` TEXT NOT NULL, `notes` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `remoteId` TEXT, PRIMARY KEY(`studentId`))"
                )
            }
        }

        /**
         * 34 → 35: Achievements, Leave management, Lesson-done log.
         */
        val MIGRATION_34_35 = object : Migration(34, 35) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // achievements pairs an autoincrement id with a uid text column that the index
                // below makes unique.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `achievements` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT NOT NULL, `studentId` INTEGER NOT NULL, `date` TEXT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `level` TEXT NOT NULL, `position` TEXT NOT NULL, `notes` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_achievements_uid` ON `achievements` (`uid`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_achievements_studentId` ON `achievements` (`studentId`)")
                // staffId is nullable while staffName is required text, so a leave request can be
                // recorded with a name but no staff row id.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `leave_requests` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT NOT NULL, `staffId` INTEGER, `staffName` TEXT NOT NULL, `fromDate` TEXT NOT NULL, `toDate` TEXT NOT NULL, `reason` TEXT NOT NULL, `status` TEXT NOT NULL, `appliedBy` TEXT NOT NULL, `decidedBy` TEXT NOT NULL, `decidedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_leave_requests_uid` ON `leave_requests` (`uid`)")
                // lesson_logs has no section column here; 44 → 45 adds sectionId.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `lesson_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT NOT NULL, `date` TEXT NOT NULL, `classId` INTEGER NOT NULL, `streamId` INTEGER NOT NULL, `period` INTEGER NOT NULL, `subject` TEXT NOT NULL, `staffId` INTEGER, `topic` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lesson_logs_uid` ON `lesson_logs` (`uid`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lesson_logs_date` ON `lesson_logs` (`date`)")
            }
        }

        /**
         * 35 → 36: Staff notices register.
         */
        val MIGRATION_35_36 = object : Migration(35, 36) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // staff_notices carries a unique uid, and date is indexed separately.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `staff_notices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT NOT NULL, `refNo` TEXT NOT NULL, `date` TEXT NOT NULL, `audience` TEXT NOT NULL, `subject` TEXT NOT NULL, `body` TEXT NOT NULL, `signerName` TEXT NOT NULL, `signerTitle` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_staff_notices_uid` ON `staff_notices` (`uid`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_staff_notices_date` ON `staff_notices` (`date`)")
            }
        }

        /**
         * 36 → 37: section-aware timetable slots and substitutions, staffIds, timetable plan.
         */
        val MIGRATION_36_37 = object : Migration(36, 37) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // timetable_entries — add sectionId, staffIds; rebuild unique index.
                db.execSQL("ALTER TABLE `timetable_entries` ADD COLUMN `sectionId` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `timetable_entries` ADD COLUMN `staffIds` TEXT NOT NULL DEFAULT ''")
                // The old four-column unique index must be dropped first. Left in place, it would
                // still reject two sections using the same class, stream, day and period, and
                // Room's schema check would also see an index the entity no longer declares.
                db.execSQL("DROP INDEX IF EXISTS `index_timetable_entries_classId_streamId_day_period`")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_timetable_entries_classId_streamId_sectionId_day_period` ON `timetable_entries` (`classId`, `streamId`, `sectionId`, `day`, `period`)")
                // substitutions — add sectionId; rebuild unique index.
                db.execSQL("ALTER TABLE `substitutions` ADD COLUMN `sectionId` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("DROP INDEX IF EXISTS `index_substitutions_date_period_classId_streamId`")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_substitutions_date_period_classId_streamId_sectionId` ON `substitutions` (`date`, `period`, `classId`, `streamId`, `sectionId`)")
                // timetable_plan — new table.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `timetable_plan` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `classId` INTEGER NOT NULL, `streamId` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, `subject` TEXT NOT NULL, `periodsPerWeek` INTEGER NOT NULL, `staffIds` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_timetable_plan_classId_streamId_sectionId_subject` ON `timetable_plan` (`classId`, `streamId`, `sectionId`, `subject`)")
            }
        }

        /**
         * 37 → 38: Staff gets a `classes` field.
         */
        val MIGRATION_37_38 = object : Migration(37, 38) {
            // Existing staff rows get an empty classes value.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `staff` ADD COLUMN `classes` TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * 38 → 39: Timetable slots get an `ssIds` column.
         */
        val MIGRATION_38_39 = object : Migration(38, 39) {
            // The new text column defaults to '' for every existing timetable entry.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `timetable_entries` ADD COLUMN `ssIds` TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * 39 → 40:
         *  • `staff.login`,
         *  • `staff_attendance`: check-in/out timestamps + late/left-early flags,
         *  • `leave_requests`: leave type (default CL).
         */
        val MIGRATION_39_40 = object : Migration(39, 40) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing staff get an empty login string.
                db.execSQL("ALTER TABLE `staff` ADD COLUMN `login` TEXT NOT NULL DEFAULT ''")
                // checkInAt and checkOutAt default to 0 for attendance rows recorded before this
                // version.
                db.execSQL("ALTER TABLE `staff_attendance` ADD COLUMN `checkInAt` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `staff_attendance` ADD COLUMN `checkOutAt` INTEGER NOT NULL DEFAULT 0")
                // Boolean flags are stored as INTEGER 0/1.
                db.execSQL("ALTER TABLE `staff_attendance` ADD COLUMN `late` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `staff_attendance` ADD COLUMN `leftEarly` INTEGER NOT NULL DEFAULT 0")
                // Every leave request that already exists is given leaveType 'CL' from the
                // default.
                db.execSQL("ALTER TABLE `leave_requests` ADD COLUMN `leaveType` TEXT NOT NULL DEFAULT 'CL'")
            }
        }

        /**
         * 40 → 41:
         *  • `users.modules` — per-user module access,
         *  • `delete_requests` — approval queue for deletes.
         */
        val MIGRATION_40_41 = object : Migration(40, 41) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing users get an empty modules value.
                db.execSQL("ALTER TABLE `users` ADD COLUMN `modules` TEXT NOT NULL DEFAULT ''")
                // delete_requests stores the target as a table name plus a rowId held as TEXT.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `delete_requests` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT NOT NULL, `tableName` TEXT NOT NULL, `rowId` TEXT NOT NULL, `label` TEXT NOT NULL, `reason` TEXT NOT NULL, `module` TEXT NOT NULL, `requestedBy` TEXT NOT NULL, `requestedAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `decidedBy` TEXT NOT NULL, `decidedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_delete_requests_uid` ON `delete_requests` (`uid`)")
            }
        }

        /**
         * 41 → 42: `users.signedOutAt` — sign-out timestamp.
         */
        val MIGRATION_41_42 = object : Migration(41, 42) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every existing user starts with signedOutAt 0.
                db.execSQL("ALTER TABLE `users` ADD COLUMN `signedOutAt` INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * 43 → 44: `staff.dob` — staff dates of birth.
         */
        val MIGRATION_43_44 = object : Migration(43, 44) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing staff get an empty dob string.
                db.execSQL("ALTER TABLE staff ADD COLUMN dob TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * 44 → 45: `lesson_logs.sectionId` — per-section lesson-done logging.
         */
        val MIGRATION_44_45 = object : Migration(44, 45) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing lesson logs get sectionId 0, the same default 36 → 37 gave to timetable
                // entries and substitutions.
                db.execSQL("ALTER TABLE lesson_logs ADD COLUMN sectionId INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * 45 → 46: `staff.fatherName` + `staff.address`.
         * Additive ALTER TABLE ADD COLUMN only.
         */
        val MIGRATION_45_46 = object : Migration(45, 46) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Both columns default to '', so staff rows created earlier read back empty
                // strings.
                db.execSQL("ALTER TABLE staff ADD COLUMN fatherName TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE staff ADD COLUMN address TEXT NOT NULL DEFAULT ''")
            }
        }

        /** 42 → 43: staff messages + meeting minutes. */
        val MIGRATION_42_43 = object : Migration(42, 43) {
            // This step appears later in the file than the steps after it, but that does not
            // matter: Room selects migrations by their (start, end) versions, not by declaration
            // or registration order.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `staff_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, `sentBy` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `pushStatus` TEXT NOT NULL, `pushCount` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_staff_messages_uid` ON `staff_messages` (`uid`)")
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `staff_meetings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT NOT NULL, `date` TEXT NOT NULL, `time` TEXT NOT NULL, `title` TEXT NOT NULL, `venue` TEXT NOT NULL, `agenda` TEXT NOT NULL, `present` TEXT NOT NULL, `absent` TEXT NOT NULL, `minutes` TEXT NOT NULL, `createdBy` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL)"
                )
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_staff_meetings_uid` ON `staff_meetings` (`uid`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_staff_meetings_date` ON `staff_meetings` (`date`)")
            }
        }

        /**
         * 33 → 34: Board-exam results per student.
         */
        val MIGRATION_33_34 = object : Migration(33, 34) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // board_results is keyed by studentId, so there is one board-result row per
                // student, with per-subject data held in the subjectsJson text column.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `board_results` (`studentId` INTEGER NOT NULL, `examYear` TEXT NOT NULL, `totalMarks` REAL NOT NULL, `maxMarks` REAL NOT NULL, `result` TEXT NOT NULL, `subjectsJson` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `remoteId` TEXT, PRIMARY KEY(`studentId`))"
                )
            }
        }

        /**
         * 31 → 32: users get a `passwordPendingUpload` flag.
         */
        val MIGRATION_31_32 = object : Migration(31, 32) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing users get passwordPendingUpload 0.
                db.execSQL(
                    "ALTER TABLE users ADD COLUMN passwordPendingUpload INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        @Volatile
        private var INSTANCE: SollelorDatabase? = null

        /** Singleton — one database instance for the whole process. */
        fun getInstance(context: Context): SollelorDatabase =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a database. The one that enters second finds INSTANCE already set.
                // applicationContext is used so the process-wide instance does not keep a
                // shorter-lived Context alive. The list below holds one migration for every step
                // from 1 to 46. No destructive fallback is configured, so if a future version bump
                // lacks its Migration, opening an older file fails instead of wiping it.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    SollelorDatabase::class.java,
                    DB_NAME
                )
                    .addMigrations(
                        MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6,
                        MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10,
                        MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15,
                        MIGRATION_15_16, MIGRATION_16_17, MIGRATION_17_18, MIGRATION_18_19, MIGRATION_19_20,
                        MIGRATION_20_21, MIGRATION_21_22, MIGRATION_22_23, MIGRATION_23_24, MIGRATION_24_25,
                        MIGRATION_25_26, MIGRATION_26_27, MIGRATION_27_28, MIGRATION_28_29, MIGRATION_29_30,
                        MIGRATION_30_31, MIGRATION_31_32, MIGRATION_32_33, MIGRATION_33_34, MIGRATION_34_35,
                        MIGRATION_35_36, MIGRATION_36_37, MIGRATION_37_38, MIGRATION_38_39, MIGRATION_39_40,
                        MIGRATION_40_41, MIGRATION_41_42, MIGRATION_42_43, MIGRATION_43_44, MIGRATION_44_45,
                        MIGRATION_45_46
                    )
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
