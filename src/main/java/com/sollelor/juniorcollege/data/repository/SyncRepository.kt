/*
 * Keeps the local database and the college's cloud project in step over HTTP, and also carries
 * sign-in, certificates, staff messages and meetings, file uploads and problem reports. syncAll,
 * pullAll, pullUsers, pendingChanges and refreshStaffMessages all enter through exclusive, which
 * holds one mutex, resets the shared run state (mode, since, pushed, pulled, refused) and runs its
 * block; syncAll, pullAll and pendingChanges run steps, which syncs masters and students first and
 * then hands the id maps built from them to every later table. Each table goes through syncTable,
 * directly or through syncMaster and syncPerStudent: it pages the cloud's ids and change times,
 * pulls the rows that are newer there, and in SYNC mode pushes the rows that are newer here. Every
 * request is built by url and sent by send, which add the key and the session token and turn any
 * non-2xx answer into a SyncHttpException. A 401 stops a whole run; any other refusal is noted and
 * the run moves on to the next table.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import android.net.Uri
import com.sollelor.juniorcollege.data.local.SollelorDatabase
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.AuditLogEntity
import com.sollelor.juniorcollege.data.local.entity.AdmissionSettingEntity
import com.sollelor.juniorcollege.data.local.entity.AlumniEntity
import com.sollelor.juniorcollege.data.local.entity.BoardResultEntity
import com.sollelor.juniorcollege.data.local.entity.CollegeDetailsEntity
import com.sollelor.juniorcollege.data.local.entity.ContactLogEntity
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.EventEntity
import com.sollelor.juniorcollege.data.local.entity.EventPhotoEntity
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.ExamMarkEntity
import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity
import com.sollelor.juniorcollege.data.local.entity.ExamScheduleEntity
import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.data.local.entity.HolidayEntity
import com.sollelor.juniorcollege.data.local.entity.NoticeEntity
import com.sollelor.juniorcollege.data.local.entity.ScholarshipEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity
import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentFeeEntity
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import com.sollelor.juniorcollege.data.local.entity.StudentSubjectEntity
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePlanEntity
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.data.local.entity.UserRole
import com.sollelor.juniorcollege.util.AuthToken
import com.sollelor.juniorcollege.util.CrashReporter
import com.sollelor.juniorcollege.util.MasterTombstones
import com.sollelor.juniorcollege.util.PasswordHasher
import com.sollelor.juniorcollege.util.SupabaseConfig
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** Local id ↔ remote id of one kind of row, made by [SyncRepository.buildMaps]. */
class SyncMaps(val localToRemote: Map<Long, String>, val remoteToLocal: Map<String, Long>)

/** What a sync run did; [message] says why it did not finish. */
data class SyncResult(val success: Boolean, val pushed: Int = 0, val pulled: Int = 0, val message: String? = null)

/** The cloud's answer to a sign-in. */
sealed class CloudSignIn {
    /**
     * Carries the local row that saveUser stored from the cloud's answer; startSession returns it
     * only when that row could be read back by its remote id.
     */
    data class Ok(val user: UserEntity) : CloudSignIn()
    /**
     * Chosen when the auth error text contains "invalid_credentials", and also when a sign-in the
     * cloud accepted could not be stored here because saveUser returned null.
     */
    object WrongPassword : CloudSignIn()
    /**
     * Chosen when the auth error text contains "user_banned"; verifyLoginOnline turns it into an
     * inactive copy of the local user, not into null.
     */
    object Disabled : CloudSignIn()
    /**
     * Holds the whole SyncHttpException text, in the form "sign-in failed (<status>): <body>", for
     * any other refused sign-in; verifyLoginOnline throws it again as an exception.
     */
    data class Refused(val message: String) : CloudSignIn()
}

/** A text field of a row from the cloud; a missing or null field gives [def]. */
fun JSONObject.optText(key: String, def: String = ""): String = if (isNull(key)) def else optString(key, def)

/**
 * The college's cloud project (PostgREST tables and rpc, sign-in, file storage at
 * [SupabaseConfig.url]): sign-in, certificates, staff messages and photos, and the sync of every
 * table. A sync pulls each table's rows that this install lacks or holds older (by `updated_at`)
 * and pushes the rows it holds newer; rows are keyed in the cloud by their uid or remoteId.
 * The per-table JSON mappers, finders, upserters, id maps and steps are the files beside this one.
 * With no cloud set up, nothing here touches the network.
 */
class SyncRepository(private val database: SollelorDatabase, private val context: Context) {

    // These six daos are public, so the sync steps and helpers written as SyncRepository
    // extensions can reach them; staffIdRemoteIdMapsForLeaves, for one, reads staffDao to pair
    // local and remote staff ids.
    val studentDao = database.studentDao()
    val masterDao = database.masterDao()
    val staffDao = database.staffDao()
    val officeDao = database.officeDao()
    val staffCommsDao = database.staffCommsDao()
    val deleteRequestDao = database.deleteRequestDao()
    // The daos from here on are private: only the per-table sync methods of this class read or
    // write them.
    private val userDao = database.userDao()
    private val attendanceDao = database.attendanceDao()
    private val eventDao = database.eventDao()
    private val noticeDao = database.noticeDao()
    private val timetableDao = database.timetableDao()
    private val holidayDao = database.holidayDao()
    private val scholarshipDao = database.scholarshipDao()
    private val alumniDao = database.alumniDao()
    private val boardResultDao = database.boardResultDao()
    private val feeDao = database.feeDao()
    private val examModuleDao = database.examModuleDao()
    private val auditLogDao = database.auditLogDao()
    private val examRoomDao = database.examRoomDao()
    private val documentsDao = database.studentDocumentsDao()
    private val staffAttendanceDao = database.staffAttendanceDao()
    private val admissionSettingDao = database.admissionSettingDao()
    private val contactLogDao = database.contactLogDao()
    private val enquiryDao = database.enquiryDao()

    /** A refused request: "<what> failed (<status>): <body>". */
    class SyncHttpException(message: String, val status: Int = 0) : Exception(message)

    // One line of the cloud's certificate register as certificateRegister builds it; for a
    // cancelled certificate, purpose holds "CANCELLED — <reason>" in place of the real purpose.
    data class RegisterEntry(
        val id: String,
        val certNo: String,
        val certType: String,
        val studentName: String,
        val admissionNo: String,
        val purpose: String,
    )

    /** SYNC pulls and pushes, PULL only pulls, COUNT only counts the rows waiting to be pushed. */
    private enum class Mode { SYNC, PULL, COUNT }

    // Every run holds this mutex for its whole body. The fields below are shared by all the
    // syncTable calls of a run, so two runs at once would mix their mode, counts and refusals.
    private val lock = Mutex()
    // Read by syncTable, syncEventPhotos and hasColumn to decide whether to push, only pull, or
    // only count; exclusive sets it at the start of each run.
    private var mode = Mode.SYNC
    // The last finished sync time, read at the start of each run; in COUNT mode a keyed row counts
    // as waiting when its change time is above it.
    private var since = 0L
    // Totals of the current run, reset to 0 by exclusive; syncAll copies them into its result and
    // its saved summary.
    private var pushed = 0
    private var pulled = 0
    // One message per table whose request was refused with a status other than 401; a non-empty
    // list makes syncAll report failure with the first message.
    private val refused = mutableListOf<String>()

    // A getter, so the preferences are looked up at each use. They hold the last sync time, the
    // last summary and the name signed in as.
    private val prefs get() = context.getSharedPreferences("sollelor_sync", Context.MODE_PRIVATE)

    // One client serves every request. ResilientDns does the host lookups; a connect gives up
    // after 10 seconds and a read after 30.
    private val http = OkHttpClient.Builder()
        .dns(ResilientDns())
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    // ─── Sync runs ────────────────────────────────────────────────────────────

    suspend fun syncAll(): SyncResult {
        // With no cloud configured the message is OFFLINE; with a configured cloud but no stored
        // session token it asks the user to sign in. Neither path takes the lock or touches the
        // stored sync time.
        if (!online()) return SyncResult(false, message = if (SupabaseConfig.isConfigured()) SIGN_IN_FIRST else OFFLINE)
        // The lock is taken here, so a second syncAll waits for the first to end instead of
        // running beside it.
        return exclusive(Mode.SYNC) {
            // Taken before the steps run. A row changed while the run is going gets a later
            // updatedAt than this, so it is still waiting after the run is saved as the last sync.
            val started = System.currentTimeMillis()
            val result = try {
                // Each table's refusal is already caught inside syncTable, so reaching the next
                // line does not by itself mean success; the result is a success only when refused
                // stayed empty.
                steps()
                SyncResult(refused.isEmpty(), pushed, pulled, refused.firstOrNull())
            } catch (e: CancellationException) {
                // Cancellation is thrown on, so the coroutine really stops; the broad catch below
                // would otherwise turn it into a failed result.
                throw e
            } catch (e: Exception) {
                // Any other failure ends the run here with the counts so far: a 401 rethrown by
                // syncTable, a network error from send, or an error thrown by a step.
                SyncResult(false, pushed, pulled, e.message ?: e.toString())
            }
            // A run that did not finish leaves the last sync time, so its rows count as waiting.
            prefs.edit().apply { if (result.success) putLong(LAST_SYNC, started) }
                .putString(LAST_SUMMARY, (if (result.success) "Synced" else "Not finished") +
                    ": $pushed sent, $pulled received" + (result.message?.let { " — $it" } ?: ""))
                .apply()
            // The block's value is syncAll's answer; the crash report is sent after the lock is
            // released.
            result
        }.also { sendCrashReport() }
    }

    /** Files the saved report of the last crash (its first line as the title); kept for a later sync until filed. */
    private suspend fun sendCrashReport() {
        // With no saved crash report nothing is sent.
        val report = CrashReporter.pendingReport(context) ?: return
        // The title is the report's first line cut to 200 characters. The report is cleared only
        // when reportProblem returns true, so one that could not be filed waits for a later sync.
        if (reportProblem("CRASH", report.lineSequence().first().take(200), report)) CrashReporter.clearPending(context)
    }

    /** Brings this install up to date with the cloud without sending anything. */
    suspend fun pullAll() {
        // Does nothing with no cloud or no session. In PULL mode syncTable stops after its pull,
        // so no local change is sent.
        if (online()) exclusive(Mode.PULL) { steps() }
    }

    // Pulls only the users table. Users carry no foreign ids, so no masters or id maps are needed
    // first.
    suspend fun pullUsers() {
        if (online()) exclusive(Mode.PULL) { syncUsers() }
    }

    /** Rows changed here since the last finished sync (counted on this phone, no network). */
    suspend fun pendingChanges(): Int =
        if (!SupabaseConfig.isConfigured()) 0 else exclusive(Mode.COUNT) { steps() }

    // Gives 0 before any sync has finished, so every keyed row with a change time above 0 counts
    // as waiting.
    fun lastSyncMillis(): Long = prefs.getLong(LAST_SYNC, 0L)

    fun lastSyncSummary(): String? = prefs.getString(LAST_SUMMARY, null)

    // True when the cloud is configured and a session token is stored; it does not test the
    // network, so a request can still fail after it returns true.
    private fun online() = SupabaseConfig.isConfigured() && AuthToken.get(context) != null

    private suspend fun <R> exclusive(m: Mode, block: suspend () -> R): R = lock.withLock {
        // Set before the block runs, because syncTable reads it at its first line.
        mode = m
        // Read fresh each run, so COUNT and SYNC compare rows against the same last finished time.
        since = lastSyncMillis()
        pushed = 0
        pulled = 0
        // Cleared here, so refusals from a PULL or a staff-message refresh never reach a later
        // syncAll's result.
        refused.clear()
        // Runs inside the lock; the block's value is what exclusive returns.
        block()
    }

    /** Masters and students first: every other table points at them through the id maps. */
    private suspend fun steps(): Int {
        // Masters go first so that courses, streams, classes, batches, sections and academic years
        // have remote ids before any map is built from them.
        var n = syncMasters()
        // Built after syncMasters, so a class pushed or pulled a moment ago is already in the map.
        // A class whose push was refused has no remote id, and rows pointing at it send a JSON
        // null in its place.
        val classMap = buildMaps { classMaps() }
        val streamMap = buildMaps { streamMaps() }
        val batchMap = buildMaps { batchMaps() }
        val sectionMap = buildMaps { sectionMaps() }
        // Students need all six masters; the course and academic year maps are built inline since
        // no later table uses them.
        n += syncStudents(buildMaps { courseMaps() }, streamMap, classMap, batchMap, sectionMap, buildMaps { academicYearMaps() })
        // Built after syncStudents, so a student sent up in this run already has a remote id and
        // its attendance, fees and marks can go up in the same run.
        val studentMap = buildMaps { studentIdMaps() }
        // In COUNT mode every step returns how many of its rows wait, so n is the total waiting;
        // in SYNC or PULL it is the number of rows moved.
        n += usersSynced() + staffSyncStep() + syncAttendance(studentMap, batchMap)
        // Holidays take no maps: they are keyed by date.
        n += eventsSynced() + noticesSyncStep(classMap) + timetableSyncStep(this, classMap, streamMap, sectionMap) +
            holidaysSyncStep(this)
        // These four tables hang off students and get only the student map.
        n += scholarshipsSyncStep(studentMap) + alumniSyncStep(studentMap) + boardResultsSyncStep(studentMap) + achievementsSyncStep(studentMap)
        // The staff-side tables take no maps from here; leavesSyncStep and staffAttendanceSyncStep
        // build their own.
        n += staffNoticesSyncStep() + deleteRequestsSyncStep() + staffMessagesSyncStep() + staffMeetingsSyncStep() + leavesSyncStep()
        // subjectsSyncStep runs before examModuleSyncStep, so the subject map that the exam module
        // builds from the local subjects already holds this run's remote ids.
        n += subjectsSyncStep(this) + feesSyncStep(this, studentMap) +
            examModuleSyncStep(this, studentMap, classMap, batchMap, streamMap) + auditLogSyncStep(this)
        n += examRoomsSynced() + studentDocumentsSynced(studentMap) + admissionSettingsSyncStep() + contactLogsSyncStep(studentMap)
        n += enquiriesSyncStep(classMap, streamMap) + syncLessonsStep(classMap, streamMap, sectionMap) + staffAttendanceSyncStep()
        // A sum over every step; pendingChanges shows it as the count of rows waiting.
        return n
    }

    // Rows without a remote id are dropped, so they appear in neither direction. Example: pairs
    // (1,"a"), (2,null), (3,"b") give localToRemote {1:"a", 3:"b"} and remoteToLocal {"a":1,
    // "b":3}. When two local rows share a remote id, remoteToLocal keeps the later one.
    suspend fun buildMaps(block: suspend () -> List<Pair<Long, String?>>): SyncMaps {
        val pairs = block().mapNotNull { (local, remote) -> remote?.let { local to it } }
        return SyncMaps(pairs.toMap(), pairs.associate { (local, remote) -> remote to local })
    }

    /**
     * One table, both ways. Pulls the cloud's rows that are missing here or newer than the local
     * row [find] gives, handing each to [save]; then (SYNC) pushes the rows newer here or never
     * sent, under [key] as their `id` ([setKey] stores a new one after the push; without it, a row
     * with no key cannot be sent). A refused request is noted and the run goes on with the next table.
     */
    private suspend fun <T> syncTable(
        table: String,
        rows: suspend () -> List<T>,
        key: (T) -> String?,
        updatedAt: (T) -> Long?,
        toJson: (T) -> JSONObject?,
        find: suspend (JSONObject) -> T?,
        save: suspend (JSONObject, T?) -> Boolean,
        setKey: (suspend (T, String) -> Unit)? = null,
        onConflict: String = "id",
        stamp: String = "updated_at",
        afterPush: suspend (List<T>) -> Unit = {},
    ): Int {
        // COUNT mode needs no network. A keyed row counts when its change time, with null read as
        // 0, is above since; an unkeyed row counts only when setKey exists. Example: since 1000,
        // updatedAt 1500 counts, updatedAt null does not.
        if (mode == Mode.COUNT) return rows().count { row -> key(row)?.let { (updatedAt(row) ?: 0L) > since } ?: (setKey != null) }
        return try {
            // Cloud id to its change time, filled before anything moves, so the push phase can
            // compare each local row with the cloud's copy.
            val remote = HashMap<String, Long>()
            do {
                // Ordered by id and offset by the ids already read, so each page starts where the
                // last ended.
                val page = restSelect(table, "select" to "id,$stamp", "order" to "id", "limit" to "$PAGE", "offset" to "${remote.size}")
                // optLong gives 0 when the stamp is missing or null, so such a cloud row looks
                // older than any local change.
                page.objects().forEach { remote[it.getString("id")] = it.optLong(stamp) }
            } while (page.length() == PAGE)
            // Rows without a key are left out here, so they are never matched by id; find may
            // still match them by another field.
            val known = rows().mapNotNull { row -> key(row)?.let { it to updatedAt(row) } }.toMap()
            // A cloud row is wanted when this install lacks its id or holds an older change time.
            // A local row with a null change time stays in known with a null value, so the
            // comparison is false: tables that pass no change time pull only missing rows.
            val wanted = remote.filter { (k, t) -> k !in known || known[k]?.let { t > it } == true }.keys
            var moved = 0
            // At most 100 ids go into each in.(...) filter.
            for (ids in wanted.chunked(100)) {
                // Each id is quoted, with backslashes and quotes escaped, so a comma inside an id
                // does not split the list. Example: a"b becomes "a\"b".
                val list = ids.joinToString(",") { "\"" + it.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" }
                for (r in restSelect(table, "select" to "*", "id" to "in.($list)").objects()) {
                    // find looks the row up by remote id or by a field the table is unique on,
                    // depending on the table.
                    val local = find(r)
                    // The newer side wins: a local row changed after the cloud's copy is kept and pushed below.
                    if (local != null && (updatedAt(local) ?: Long.MIN_VALUE) > r.optLong(stamp)) continue
                    // save returns false for a row it could not or would not store, such as one
                    // whose student has no local id; those are not counted.
                    if (save(r, local)) moved++
                }
            }
            // Added before the push, so a refusal during the push leaves this pull counted in the
            // run's total though the table returns 0.
            pulled += moved
            // PULL ends here; COUNT returned at the top.
            if (mode == Mode.SYNC) {
                // Rows are read again after the pull, so a row just stored from the cloud carries
                // the cloud's stamp and is not sent back. A keyed row goes up when its change time
                // beats the cloud's, or when the cloud lacks it (compared with Long.MIN_VALUE); a
                // null change time never goes up.
                val newer = rows().filter { row ->
                    key(row)?.let { k -> updatedAt(row)?.let { it > (remote[k] ?: Long.MIN_VALUE) } ?: false } ?: (setKey != null)
                }
                // At most PAGE rows per upsert request.
                for (chunk in newer.chunked(PAGE)) {
                    val body = JSONArray()
                    val sent = mutableListOf<Pair<T, String>>()
                    for (row in chunk) {
                        // A null JSON skips the row, for example one whose student has no remote
                        // id yet; it stays waiting for a later run.
                        val json = toJson(row) ?: continue
                        // An unkeyed row gets a new random UUID, which becomes its cloud id.
                        val k = key(row) ?: UUID.randomUUID().toString()
                        // put changes the row's JSON in place and returns it, so body gets the
                        // JSON with its id.
                        body.put(json.put("id", k))
                        sent += row to k
                    }
                    // With every row of the chunk skipped there is nothing to send.
                    if (sent.isEmpty()) continue
                    // When this throws, nothing after it runs for this table: no keys are stored
                    // and no counts change, so every row of the chunk stays waiting.
                    restUpsert(table, body, onConflict)
                    // Only rows that had no key store the new one; rows that already had a key
                    // keep it.
                    sent.forEach { (row, k) -> if (key(row) == null) setKey?.invoke(row, k) }
                    // Called only after the upsert succeeded, with just the rows that went up; for
                    // users it clears the waiting-password flag.
                    afterPush(sent.map { it.first })
                    pushed += sent.size
                    moved += sent.size
                }
            }
            // Rows pulled plus rows pushed for this table.
            moved
        } catch (e: SyncHttpException) {
            // A 401 means the session is no longer accepted, so it is thrown on and stops the
            // whole run instead of failing each table in turn.
            if (e.status == 401) throw e
            // Any other refusal is noted and the run goes on with the next table; rows not yet
            // pushed stay waiting.
            refused += e.message.orEmpty()
            0
        }
    }

    /** Masters carry no change time: a row goes up once, when it has no remote id; a cloud row
     *  this install lacks is matched by name, else made here, unless it was deleted here. */
    private suspend fun <T> syncMaster(
        table: String,
        rows: suspend () -> List<T>,
        name: (T) -> String,
        remoteId: (T) -> String?,
        link: suspend (T, String) -> Unit,
        create: suspend (JSONObject) -> Unit,
        col: String = "name",
        json: (T) -> JSONObject = { JSONObject() },
    ): Int {
        // Read once per table. It holds the names this install recorded as deleted, compared below
        // as trimmed, lowercase text.
        val deletedHere = MasterTombstones(context).names(table)
        // The remote id is the key and the change time is always null, so a master with a remote
        // id never goes up again and a cloud master comes down only when its id is missing here.
        return syncTable(table, rows, remoteId, { null }, { json(it).put(col, name(it)) },
            find = { r -> rows().firstOrNull { remoteId(it) == null && name(it).equals(r.optText(col), ignoreCase = true) } },
            save = { r, e ->
                when {
                    // A name match links the local row to the cloud id and makes no new row.
                    // Example: a local "Science" with no remote id and a cloud "SCIENCE" with id
                    // r1: the local row gets remote id r1.
                    e != null -> { link(e, r.getString("id")); true }
                    // A name deleted here is not made again and is not counted as pulled.
                    r.optText(col).trim().lowercase() in deletedHere -> false
                    else -> { create(r); true }
                }
            },
            setKey = link)
    }

    private suspend fun syncMasters(): Int {
        // Courses go first because streams point at a course.
        var n = syncMaster("courses", { masterDao.observeCourses().first() }, { it.name }, { it.remoteId },
            { c, k -> updateCourseRemoteId(c.id, k) }, { insertCourse(it.optText("name"), it.getString("id")) })
        // Built after courses are synced, so the stream step can turn course_id into local and
        // remote ids.
        val courseMap = buildMaps { courseMaps() }
        // A cloud stream whose course_id has no local course is not made, yet save still counts it
        // as pulled.
        n += syncMaster("streams", { masterDao.observeAllStreams().first() }, { it.name }, { it.remoteId },
            { s, k -> masterDao.upsertStream(s.copy(remoteId = k)) },
            { r ->
                r.toLocal("course_id", courseMap)?.let {
                    // The new stream takes the cloud's id as its remote id, so it is not pulled
                    // again.
                    masterDao.upsertStream(StreamEntity(name = r.optText("name"), courseId = it, remoteId = r.getString("id")))
                }
            },
            json = { JSONObject().put("course_id", it.courseId.toRemote(courseMap)) })
        // Classes, batches, sections and academic years all use name matching; academic years
        // match on label.
        n += syncMaster("college_classes", { masterDao.observeClasses().first() }, { it.name }, { it.remoteId },
            { c, k -> updateClassRemoteId(c.id, k) }, { createClass(it.optText("name"), it.getString("id")) })
        n += syncMaster("batches", { masterDao.observeBatches().first() }, { it.name }, { it.remoteId },
            { b, k -> updateBatchRemoteId(b.id, k) }, { createBatch(it.optText("name"), it.getString("id")) })
        n += syncMaster("sections", { masterDao.observeSections().first() }, { it.name }, { it.remoteId },
            { s, k -> updateSectionRemoteId(s.id, k) }, { createSection(it.optText("name"), it.getString("id")) })
        // The cloud column is "label", and col makes both the JSON and the name match use it.
        n += syncMaster("academic_years", { masterDao.observeAcademicYears().first() }, { it.label }, { it.remoteId },
            { y, k -> updateAcademicYearRemoteId(y.id, k) }, { createAcademicYear(it.optText("label"), it.getString("id")) },
            col = "label")
        // College details are one row with a change time, so they go through syncTable, not
        // syncMaster; rows is that one row or an empty list.
        n += syncTable("college_details", { listOfNotNull(masterDao.observeCollegeDetails().first()) }, { it.remoteId }, { it.updatedAt },
            { JSONObject().put("name", it.name).put("address", it.address).put("updated_at", it.updatedAt) },
            { masterDao.observeCollegeDetails().first() },
            { r, e ->
                masterDao.upsertCollegeDetails(CollegeDetailsEntity(id = e?.id ?: 1, name = r.optText("name"),
                    address = r.optText("address"), updatedAt = r.optLong("updated_at"), remoteId = r.getString("id")))
                // Counted as pulled whenever it is stored.
                true
            },
            setKey = { c, k -> masterDao.upsertCollegeDetails(c.copy(remoteId = k)) })
        return n
    }

    // ─── Per-table syncs ──────────────────────────────────────────────────────

    suspend fun syncUsers(): Int = syncTable("users", { userDao.getAllForSync() }, { it.remoteId }, { it.updatedAt },
        { u ->
            JSONObject().put("username", u.username).put("role", u.role.name).put("full_name", u.fullName)
                .put("is_active", u.isActive).put("must_change_password", u.mustChangePassword).put("modules", u.modules)
                .put("signed_out_at", u.signedOutAt).put("created_at", u.createdAt).put("updated_at", u.updatedAt)
                .put("is_deleted", false)
                .apply { if (u.passwordPendingUpload || u.remoteId == null) put("password_hash", u.passwordHash) }
        },
        { r -> userDao.findByRemoteId(r.getString("id")) ?: userDao.findByUsernameAnyState(r.optText("username")) },
        { r, e -> saveUser(r, e); true },
        setKey = { u, k -> userDao.setRemoteId(u.id, k) },
        afterPush = { sent -> sent.filter { it.passwordPendingUpload }.forEach { userDao.clearPasswordPending(it.id, it.username) } })

    /** Stores a cloud `users` row; a password changed here and not yet sent is kept. */
    private suspend fun saveUser(r: JSONObject, e: UserEntity?): UserEntity? {
        // A cloud row marked deleted removes the local user instead of storing it, and the caller
        // gets null.
        if (r.optBoolean("is_deleted")) {
            e?.let { userDao.delete(it) }
            return null
        }
        // When the password was changed here and not yet sent, the local hash and the waiting flag
        // are kept, so the pull does not undo the change.
        val keep = e?.passwordPendingUpload == true
        // Used as the change and creation time when the cloud row lacks one.
        val now = System.currentTimeMillis()
        // id 0 makes a new row; a found user keeps its local id.
        userDao.upsert(UserEntity(
            id = e?.id ?: 0, username = r.optText("username", e?.username ?: ""),
            passwordHash = if (keep) e!!.passwordHash else r.optText("password_hash", e?.passwordHash ?: ""),
            role = r.enum("role", UserRole.STAFF), fullName = r.optText("full_name"),
            isActive = r.optBoolean("is_active", true), mustChangePassword = r.optBoolean("must_change_password"),
            updatedAt = r.optLong("updated_at", now), remoteId = r.getString("id"), createdAt = r.optLong("created_at", now),
            passwordPendingUpload = keep, modules = r.optText("modules"), signedOutAt = r.optLong("signed_out_at"),
        ))
        // Read back by remote id, so the caller gets the stored row with its local id.
        return userDao.findByRemoteId(r.getString("id"))
    }

    // Every foreign id goes through a map: a local id with no remote id goes up as JSON null, and
    // a cloud id with no local match comes down as null.
    private suspend fun syncStudents(
        course: SyncMaps, stream: SyncMaps, cls: SyncMaps, batch: SyncMaps, section: SyncMaps, year: SyncMaps,
    ): Int = syncTable("students", { studentDao.getAllForSync() }, { it.remoteId }, { it.updatedAt },
        { s ->
            JSONObject().texts("admission_no" to s.admissionNo, "roll_no" to s.rollNo, "student_name" to s.studentName,
                "father_name" to s.fatherName, "mother_name" to s.motherName, "dob" to s.dob, "gender" to s.gender.name,
                "address" to s.address, "mobile_no1" to s.mobileNo1, "mobile_no2" to s.mobileNo2, "whatsapp_no" to s.whatsappNo,
                "category" to s.category, "board_name" to s.boardName, "status" to s.status.name, "caste" to s.caste,
                "pen_no" to s.penNo, "apaar_id" to s.apaarId, "date_of_joining" to s.dateOfJoining, "hostel_room" to s.hostelRoom,
                "aadhaar_last4" to s.aadhaarLast4, "udise_code" to s.udiseCode, "adn1" to s.adn1, "adn2" to s.adn2,
                "adn3" to s.adn3, "barcode_number" to s.barcodeNumber, "registration_number" to s.registrationNumber,
                "board_roll_number" to s.boardRollNumber)
                .put("course_id", s.courseId.toRemote(course)).put("stream_id", s.streamId.toRemote(stream))
                .put("class_id", s.classId.toRemote(cls)).put("batch_id", s.batchId.toRemote(batch))
                .put("section_id", s.sectionId.toRemote(section)).put("academic_year_id", s.academicYearId.toRemote(year))
                .put("photo_uri", s.photoUri ?: JSONObject.NULL).put("created_at", s.createdAt).put("updated_at", s.updatedAt)
                .put("is_deleted", s.isDeleted).put("is_hosteller", s.isHosteller).put("form_fillup_done", s.formFillupDone)
        },
        { r -> studentDao.findByRemoteId(r.getString("id")) },
        { r, e ->
            studentDao.upsert(StudentEntity(
                id = e?.id ?: 0, admissionNo = r.optText("admission_no"), rollNo = r.optText("roll_no"),
                studentName = r.optText("student_name"), fatherName = r.optText("father_name"),
                motherName = r.optText("mother_name"), dob = r.optText("dob"), gender = r.enum("gender", Gender.MALE),
                address = r.optText("address"), mobileNo1 = r.optText("mobile_no1"), mobileNo2 = r.optText("mobile_no2"),
                whatsappNo = r.optText("whatsapp_no"), category = r.optText("category"), boardName = r.optText("board_name"),
                courseId = r.toLocal("course_id", course), streamId = r.toLocal("stream_id", stream),
                classId = r.toLocal("class_id", cls), batchId = r.toLocal("batch_id", batch),
                sectionId = r.toLocal("section_id", section), academicYearId = r.toLocal("academic_year_id", year),
                status = r.enum("status", StudentStatus.ACTIVE), photoUri = optNullableString(r, "photo_uri"),
                createdAt = r.optLong("created_at"), updatedAt = r.optLong("updated_at"), isDeleted = r.optBoolean("is_deleted"),
                remoteId = r.getString("id"), caste = r.optText("caste"), penNo = r.optText("pen_no"),
                apaarId = r.optText("apaar_id"), dateOfJoining = r.optText("date_of_joining"),
                isHosteller = r.optBoolean("is_hosteller"), hostelRoom = r.optText("hostel_room"),
                aadhaarLast4 = r.optText("aadhaar_last4"), udiseCode = r.optText("udise_code", "21291600176"),
                adn1 = r.optText("adn1"), adn2 = r.optText("adn2"), adn3 = r.optText("adn3"),
                barcodeNumber = r.optText("barcode_number"), registrationNumber = r.optText("registration_number"),
                boardRollNumber = r.optText("board_roll_number"), formFillupDone = r.optBoolean("form_fillup_done"),
            ))
            // Every cloud student is stored, so every one counts as pulled.
            true
        },
        setKey = { s, k -> studentDao.setRemoteId(s.id, k) })

    /** One cloud row per student and day, whichever phone marked it. */
    private suspend fun syncAttendance(students: SyncMaps, batch: SyncMaps): Int =
        syncTable("attendance", { attendanceDao.getAllForSync() }, { it.remoteId }, { it.updatedAt },
            { a ->
                students.localToRemote[a.studentId]?.let {
                    // A row whose student has no remote id is skipped and waits for a run after
                    // that student has gone up.
                    JSONObject().put("student_id", it).put("date", a.date).put("status", a.status.name)
                        .put("batch_id", a.batchId.toRemote(batch)).put("marked_by", a.markedBy).put("updated_at", a.updatedAt)
                }
            },
            { r ->
                attendanceDao.findByRemoteId(r.getString("id"))
                    ?: r.toLocal("student_id", students)?.let { attendanceDao.find(it, r.optText("date")) }
            },
            { r, e ->
                val student = r.toLocal("student_id", students) ?: return@syncTable false
                // The found row keeps its local id; the cloud row's change time becomes the local
                // one, so it is not pushed back.
                attendanceDao.upsert(AttendanceEntity(id = e?.id ?: 0, studentId = student, date = r.optText("date"),
                    status = r.enum("status", AttendanceStatus.ABSENT), batchId = r.toLocal("batch_id", batch),
                    markedBy = r.optText("marked_by"), updatedAt = r.optLong("updated_at"), remoteId = r.getString("id")))
                // Counted as pulled.
                true
            },
            setKey = { a, k -> attendanceDao.setRemoteId(a.id, k) }, onConflict = "student_id,date")

    // The result adds syncEventPhotos' count, so photos always run after their events and use the
    // event remote ids just set.
    suspend fun syncEvents(): Int = syncTable("events", { eventDao.getAllEventsForSync() }, { it.remoteId }, { it.updatedAt },
        { e ->
            JSONObject().put("title", e.title).put("event_date", e.eventDate).put("description", e.description)
                .put("created_by", e.createdBy).put("created_at", e.createdAt).put("updated_at", e.updatedAt).put("is_deleted", e.isDeleted)
        },
        { r -> eventDao.findEventByRemoteId(r.getString("id")) },
        { r, e ->
            val event = EventEntity(id = e?.id ?: 0, title = r.optText("title"), eventDate = r.optText("event_date"),
                description = r.optText("description"), createdBy = r.optText("created_by"), createdAt = r.optLong("created_at"),
                updatedAt = r.optLong("updated_at"), isDeleted = r.optBoolean("is_deleted"), remoteId = r.getString("id"))
            // A new event is inserted and a found one updated with the cloud's fields.
            if (e == null) eventDao.insertEvent(event) else eventDao.updateEvent(event)
            // Counted as pulled.
            true
        },
        setKey = { e, k -> eventDao.setEventRemoteId(e.id, k) }) + syncEventPhotos()

    /** A photo goes up once (file to the `event-photos` bucket, then its row); other phones show it by its URL. */
    private suspend fun syncEventPhotos(): Int {
        // Built from the events as they stand after syncEvents, so an event sent up in this run
        // already has its remote id.
        val events = buildMaps { eventDao.getAllEventsForSync().map { it.id to it.remoteId } }
        // A photo waits when it has no remote id, is not deleted, has a local file and its event
        // has a remote id; a photo of an event not yet sent waits for a later run.
        val waiting = eventDao.getAllPhotosForSync()
            .filter { it.remoteId == null && !it.isDeleted && it.localUri.isNotBlank() && it.eventId in events.localToRemote }
        // COUNT returns the waiting photos without reading any file.
        if (mode == Mode.COUNT) return waiting.size
        // Only SYNC uploads; PULL goes straight to the pull below.
        if (mode == Mode.SYNC) for (p in waiting) {
            // Present for every waiting photo, since the filter above required it.
            val event = events.localToRemote.getValue(p.eventId)
            // A file that cannot be opened or read is skipped this run and stays waiting.
            val bytes = runCatching {
                context.contentResolver.openInputStream(Uri.parse(p.localUri))?.use { it.readBytes() }
            }.getOrNull() ?: continue
            // The same new id names the stored file and the cloud row.
            val id = UUID.randomUUID().toString()
            // A failed upload gives null and skips the photo; no row goes up without its file.
            val url = upload("event-photos", "$event/$id.jpg", bytes) ?: continue
            // A refusal here is not caught in this loop and ends the run, since this request is
            // outside syncTable's catch.
            restUpsert("event_photos", JSONArray().put(JSONObject().put("id", id).put("event_id", event).put("remote_url", url)
                .put("added_by", p.addedBy).put("created_at", p.createdAt).put("is_deleted", false)))
            // Storing the remote id and URL takes the photo out of the waiting list.
            eventDao.setPhotoRemote(p.id, id, url)
            // Counted in the run's total but not in the value this method returns.
            pushed++
        }
        // A pull only: a null change time brings down just the missing rows, and a null JSON with
        // no setKey means nothing is pushed from here.
        return syncTable("event_photos", { eventDao.getAllPhotosForSync() }, { it.remoteId }, { null }, { null },
            { r -> eventDao.findPhotoByRemoteId(r.getString("id")) },
            { r, e ->
                val event = r.toLocal("event_id", events)
                // A photo already here is never changed, and one whose event is unknown here is
                // skipped.
                if (e != null || event == null) return@syncTable false
                // Stores the photo by its URL only; no file is downloaded.
                eventDao.insertPhoto(EventPhotoEntity(eventId = event, remoteUrl = r.optText("remote_url"),
                    addedBy = r.optText("added_by"), createdAt = r.optLong("created_at"),
                    isDeleted = r.optBoolean("is_deleted"), remoteId = r.getString("id")))
                // Counted as pulled.
                true
            })
    }

    // A notice with no target class, or one whose class has no remote id, goes up with a null
    // target_class_id.
    suspend fun syncNotices(classMaps: SyncMaps): Int = syncTable("notices", { noticeDao.getAllForSync() }, { it.remoteId }, { it.updatedAt },
        { n ->
            JSONObject().put("title", n.title).put("body", n.body).put("notice_date", n.noticeDate)
                .put("target_class_id", n.targetClassId.toRemote(classMaps)).put("created_by", n.createdBy)
                .put("created_at", n.createdAt).put("updated_at", n.updatedAt).put("is_deleted", n.isDeleted)
        },
        { r -> noticeDao.findByRemoteId(r.getString("id")) },
        { r, e ->
            val notice = NoticeEntity(id = e?.id ?: 0, title = r.optText("title"), body = r.optText("body"),
                noticeDate = r.optText("notice_date"), targetClassId = r.toLocal("target_class_id", classMaps),
                createdBy = r.optText("created_by"), createdAt = r.optLong("created_at"), updatedAt = r.optLong("updated_at"),
                isDeleted = r.optBoolean("is_deleted"), remoteId = r.getString("id"))
            // A new notice is inserted and a found one updated with the cloud's fields.
            if (e == null) noticeDao.insert(notice) else noticeDao.update(notice)
            true
        },
        setKey = { n, k -> noticeDao.setRemoteId(n.id, k) })

    /** Timetable cells, bell periods and substitutions; cells and substitutions are keyed in the
     *  cloud by their class, stream and section there, so no local id is needed. */
    suspend fun syncTimetable(classMaps: SyncMaps, streamMaps: SyncMaps, staffMaps: SyncMaps, sectionMaps: SyncMaps): Int {
        // Turns class, stream and section into the cloud's ids and back, for the three tables
        // below that have no remote id of their own.
        val group = Group(classMaps, streamMaps, sectionMaps)
        // The key is "<class>|<stream>|<section>|<day>|<period>" in the cloud's ids. Example:
        // class c9, stream s4, section 0, day 1, period 5 give "c9|s4||1|5". A cell whose class or
        // stream has no remote id has no key and, with no setKey, is never sent.
        var n = syncTable("timetable_entries", { timetableDao.getAllEntriesForSync() },
            { t -> group.key(t.classId, t.streamId, t.sectionId)?.let { "$it|${t.day}|${t.period}" } },
            { it.updatedAt },
            { t ->
                group.json(t.classId, t.streamId, t.sectionId)?.put("day", t.day)?.put("period", t.period)?.put("subject", t.subject)
                    ?.put("staff_id", t.staffId.toRemote(staffMaps))?.put("staff_ids", t.staffIds.idsToRemote(staffMaps))
                    ?.put("ss_ids", t.ssIds.idsToRemote(staffMaps))?.put("updated_at", t.updatedAt)?.put("is_deleted", t.isDeleted)
            },
            { r -> group.local(r)?.let { (c, s, sec) -> timetableDao.findEntry(c, s, sec, r.optInt("day"), r.optInt("period")) } },
            { r, e ->
                val (c, s, sec) = group.local(r) ?: return@syncTable false
                // Keeps the found row's local id; staff ids come back through the staff map, and
                // unknown staff are dropped from the lists.
                timetableDao.upsertEntry(TimetableEntryEntity(id = e?.id ?: 0, classId = c, streamId = s, day = r.optInt("day"),
                    period = r.optInt("period"), subject = r.optText("subject"), staffId = r.toLocal("staff_id", staffMaps),
                    updatedAt = r.optLong("updated_at"), isDeleted = r.optBoolean("is_deleted"), sectionId = sec,
                    staffIds = r.optText("staff_ids").idsToLocal(staffMaps), ssIds = r.optText("ss_ids").idsToLocal(staffMaps)))
                // Counted as pulled.
                true
            })
        // Periods are keyed by number: period 3 has the cloud id "3" and is found here by number.
        n += syncTable("timetable_periods", { timetableDao.getAllPeriodsForSync() }, { "${it.number}" }, { it.updatedAt },
            { p ->
                JSONObject().put("number", p.number).put("label", p.label).put("start_time", p.startTime)
                    .put("end_time", p.endTime).put("updated_at", p.updatedAt).put("is_deleted", p.isDeleted)
            },
            { r -> timetableDao.findPeriod(r.optInt("number")) },
            { r, _ ->
                timetableDao.upsertPeriod(TimetablePeriodEntity(number = r.optInt("number"), label = r.optText("label"),
                    startTime = r.optText("start_time"), endTime = r.optText("end_time"), updatedAt = r.optLong("updated_at"),
                    isDeleted = r.optBoolean("is_deleted")))
                // Counted as pulled.
                true
            })
        // The key is "<date>|<period>|<class>|<stream>|<section>", so one substitution per period
        // and group each day.
        n += syncTable("substitutions", { timetableDao.getAllSubstitutionsForSync() },
            { t -> group.key(t.classId, t.streamId, t.sectionId)?.let { "${t.date}|${t.period}|$it" } },
            { it.updatedAt },
            { t ->
                val substitute = staffMaps.localToRemote[t.substituteStaffId] ?: return@syncTable null
                // Built only when the group maps; a substitution whose substitute has no remote id
                // is already skipped.
                group.json(t.classId, t.streamId, t.sectionId)?.put("date", t.date)?.put("period", t.period)
                    ?.put("original_staff_id", t.originalStaffId.toRemote(staffMaps))?.put("substitute_staff_id", substitute)
                    ?.put("note", t.note)?.put("created_by", t.createdBy)?.put("updated_at", t.updatedAt)?.put("is_deleted", t.isDeleted)
            },
            { r -> group.local(r)?.let { (c, s, sec) -> timetableDao.findSubstitution(r.optText("date"), r.optInt("period"), c, s, sec) } },
            { r, e ->
                val (c, s, sec) = group.local(r) ?: return@syncTable false
                // A cloud substitution whose substitute is unknown here is not stored.
                val substitute = r.toLocal("substitute_staff_id", staffMaps) ?: return@syncTable false
                // Keeps the found row's local id; the original staff id may come down as null.
                timetableDao.upsertSubstitution(SubstitutionEntity(id = e?.id ?: 0, date = r.optText("date"), period = r.optInt("period"),
                    classId = c, streamId = s, originalStaffId = r.toLocal("original_staff_id", staffMaps),
                    substituteStaffId = substitute, note = r.optText("note"), createdBy = r.optText("created_by"),
                    updatedAt = r.optLong("updated_at"), isDeleted = r.optBoolean("is_deleted"), sectionId = sec))
                // Counted as pulled.
                true
            })
        // Cells, periods and substitutions added together.
        return n
    }

    // Takes the maps in a different order from syncTimetable: class, stream, section, then staff.
    suspend fun syncTimetablePlan(classMaps: SyncMaps, streamMaps: SyncMaps, sectionMaps: SyncMaps, staffMaps: SyncMaps): Int {
        // Keys use the same group text as the timetable.
        val group = Group(classMaps, streamMaps, sectionMaps)
        // The key is "<class>|<stream>|<section>|<subject>", so one plan row per subject in each
        // group.
        return syncTable("timetable_plan", { timetableDao.getAllPlansForSync() },
            { p -> group.key(p.classId, p.streamId, p.sectionId)?.let { "$it|${p.subject}" } },
            { it.updatedAt },
            { p ->
                group.json(p.classId, p.streamId, p.sectionId)?.put("subject", p.subject)?.put("periods_per_week", p.periodsPerWeek)
                    ?.put("staff_ids", p.staffIds.idsToRemote(staffMaps))?.put("sort_order", p.sortOrder)
                    ?.put("updated_at", p.updatedAt)?.put("is_deleted", p.isDeleted)
            },
            { r -> group.local(r)?.let { (c, s, sec) -> timetableDao.findPlan(c, s, sec, r.optText("subject")) } },
            { r, e ->
                val (c, s, sec) = group.local(r) ?: return@syncTable false
                // Keeps the found row's local id; staff come back through the staff map.
                timetableDao.upsertPlan(TimetablePlanEntity(id = e?.id ?: 0, classId = c, streamId = s, sectionId = sec,
                    subject = r.optText("subject"), periodsPerWeek = r.optInt("periods_per_week"),
                    staffIds = r.optText("staff_ids").idsToLocal(staffMaps), sortOrder = r.optInt("sort_order"),
                    updatedAt = r.optLong("updated_at"), isDeleted = r.optBoolean("is_deleted")))
                // Counted as pulled.
                true
            })
    }

    /** A class / stream / section group in the cloud's ids; section 0 is "no section". */
    private inner class Group(val cls: SyncMaps, val stream: SyncMaps, val section: SyncMaps) {
        /**
         * Null when the class or stream, or a non-zero section, has no remote id. Example:
         * "c9|s4|" without a section, "c9|s4|x1" with one.
         */
        fun key(c: Long, s: Long, sec: Long): String? {
            val rc = cls.localToRemote[c] ?: return null
            val rs = stream.localToRemote[s] ?: return null
            // Section 0 becomes an empty part, not a lookup.
            val rsec = if (sec == 0L) "" else section.localToRemote[sec] ?: return null
            return "$rc|$rs|$rsec"
        }

        /**
         * Built only when key succeeds, so every map lookup below has a value; section 0 goes up
         * as JSON null.
         */
        fun json(c: Long, s: Long, sec: Long): JSONObject? = key(c, s, sec)?.let {
            JSONObject().put("class_id", cls.localToRemote[c]).put("stream_id", stream.localToRemote[s])
                .put("section_id", if (sec == 0L) JSONObject.NULL else section.localToRemote[sec])
        }

        /**
         * The reverse of json: null when the class or stream is unknown here.
         */
        fun local(r: JSONObject): Triple<Long, Long, Long>? {
            val c = r.toLocal("class_id", cls) ?: return null
            val s = r.toLocal("stream_id", stream) ?: return null
            // A null section_id gives 0; a section id with no local match makes the whole group
            // null.
            val sec = optNullableString(r, "section_id")?.let { section.remoteToLocal[it] ?: return null } ?: 0L
            return Triple(c, s, sec)
        }
    }

    // The date is the key and the cloud id, so a holiday needs no setKey and never gets a UUID.
    suspend fun syncHolidays(): Int = syncTable("holidays", { holidayDao.getAllForSync() }, { it.date }, { it.updatedAt },
        { h -> JSONObject().put("date", h.date).put("note", h.note).put("updated_at", h.updatedAt).put("is_deleted", h.isDeleted) },
        { r -> holidayDao.find(r.getString("id")) },
        { r, _ ->
            holidayDao.upsert(HolidayEntity(date = r.getString("id"), note = r.optText("note"), updatedAt = r.optLong("updated_at"),
                isDeleted = r.optBoolean("is_deleted")))
            // Counted as pulled.
            true
        })

    /** Tables with one row per student: keyed here by student, in the cloud by `student_id`. */
    private suspend fun <T> syncPerStudent(
        table: String,
        students: SyncMaps,
        rows: suspend () -> List<T>,
        studentId: (T) -> Long,
        remoteId: (T) -> String?,
        updatedAt: (T) -> Long,
        toJson: (T) -> JSONObject,
        get: suspend (Long) -> T?,
        save: suspend (Long, JSONObject) -> Unit,
        setKey: suspend (Long, String) -> Unit,
    ): Int = syncTable(table, rows, remoteId, updatedAt,
        { row -> students.localToRemote[studentId(row)]?.let { toJson(row).put("student_id", it).put("updated_at", updatedAt(row)) } },
        { r -> r.toLocal("student_id", students)?.let { get(it) } },
        { r, _ -> r.toLocal("student_id", students)?.let { save(it, r); true } ?: false },
        setKey = { row, k -> setKey(studentId(row), k) }, onConflict = "student_id")

    // One row per student. A student with no remote id makes the row wait, and a cloud row for an
    // unknown student is not stored.
    suspend fun syncScholarships(studentIdMaps: SyncMaps): Int = syncPerStudent("scholarships", studentIdMaps,
        { scholarshipDao.getAllForSync() }, { it.studentId }, { it.remoteId }, { it.updatedAt },
        { s ->
            JSONObject().texts("session" to s.session, "scheme" to s.scheme, "status" to s.status, "application_no" to s.applicationNo,
                "applied_date" to s.appliedDate, "sanctioned_date" to s.sanctionedDate, "remarks" to s.remarks).put("amount", s.amount)
        },
        { scholarshipDao.get(it) },
        { id, r ->
            scholarshipDao.upsert(ScholarshipEntity(studentId = id, session = r.optText("session"), scheme = r.optText("scheme"),
                status = r.optText("status", "NOT_APPLIED"), applicationNo = r.optText("application_no"), amount = r.optInt("amount"),
                appliedDate = r.optText("applied_date"), sanctionedDate = r.optText("sanctioned_date"),
                remarks = r.optText("remarks"), updatedAt = r.optLong("updated_at"), remoteId = r.getString("id")))
        },
        { id, k -> scholarshipDao.setRemoteId(id, k) })

    // Same per-student rules: the cloud merges on student_id, so each student has one alumni row
    // there.
    suspend fun syncAlumni(studentIdMaps: SyncMaps): Int = syncPerStudent("alumni", studentIdMaps,
        { alumniDao.getAllForSync() }, { it.studentId }, { it.remoteId }, { it.updatedAt },
        { a ->
            JSONObject().texts("passing_year" to a.passingYear, "board_result" to a.boardResult, "next_institution" to a.nextInstitution,
                "next_course" to a.nextCourse, "city" to a.city, "phone" to a.phone, "notes" to a.notes)
        },
        { alumniDao.get(it) },
        { id, r ->
            alumniDao.upsert(AlumniEntity(studentId = id, passingYear = r.optText("passing_year"), boardResult = r.optText("board_result"),
                nextInstitution = r.optText("next_institution"), nextCourse = r.optText("next_course"), city = r.optText("city"),
                phone = r.optText("phone"), notes = r.optText("notes"), updatedAt = r.optLong("updated_at"), remoteId = r.getString("id")))
        },
        { id, k -> alumniDao.setRemoteId(id, k) })

    // Marks come down as doubles, with 0.0 when missing.
    suspend fun syncBoardResults(studentIdMaps: SyncMaps): Int = syncPerStudent("board_results", studentIdMaps,
        { boardResultDao.getAllForSync() }, { it.studentId }, { it.remoteId }, { it.updatedAt },
        { b ->
            JSONObject().put("exam_year", b.examYear).put("total_marks", b.totalMarks).put("max_marks", b.maxMarks)
                .put("result", b.result).put("subjects_json", b.subjectsJson)
        },
        { boardResultDao.get(it) },
        { id, r ->
            boardResultDao.upsert(BoardResultEntity(studentId = id, examYear = r.optText("exam_year"),
                totalMarks = r.optDouble("total_marks", 0.0), maxMarks = r.optDouble("max_marks", 0.0), result = r.optText("result"),
                subjectsJson = r.optText("subjects_json"), updatedAt = r.optLong("updated_at"), remoteId = r.getString("id")))
        },
        { id, k -> boardResultDao.setRemoteId(id, k) })

    // Each document is a yes/no flag; a missing flag comes down as false.
    suspend fun syncStudentDocuments(studentIdMaps: SyncMaps): Int = syncPerStudent("student_documents", studentIdMaps,
        { documentsDao.getAllForSync() }, { it.studentId }, { it.remoteId }, { it.updatedAt },
        { d ->
            JSONObject().put("tenth_certificate", d.tenthCertificate).put("conduct_certificate", d.conductCertificate)
                .put("migration_certificate", d.migrationCertificate).put("slc", d.slc).put("aadhaar_copy", d.aadhaarCopy)
                .put("caste_certificate_copy", d.casteCertificateCopy).put("residence_certificate_copy", d.residenceCertificateCopy)
                .put("income_certificate_copy", d.incomeCertificateCopy).put("bank_passbook_copy", d.bankPassbookCopy)
                .texts("doc_taken" to d.docTaken, "taken_date" to d.takenDate, "given_by" to d.givenBy,
                    "expected_return_date" to d.expectedReturnDate)
        },
        { documentsDao.get(it) },
        { id, r ->
            documentsDao.upsert(StudentDocumentsEntity(studentId = id, tenthCertificate = r.optBoolean("tenth_certificate"),
                conductCertificate = r.optBoolean("conduct_certificate"), migrationCertificate = r.optBoolean("migration_certificate"),
                slc = r.optBoolean("slc"), aadhaarCopy = r.optBoolean("aadhaar_copy"),
                casteCertificateCopy = r.optBoolean("caste_certificate_copy"),
                residenceCertificateCopy = r.optBoolean("residence_certificate_copy"),
                incomeCertificateCopy = r.optBoolean("income_certificate_copy"), bankPassbookCopy = r.optBoolean("bank_passbook_copy"),
                docTaken = r.optText("doc_taken"), takenDate = r.optText("taken_date"), givenBy = r.optText("given_by"),
                expectedReturnDate = r.optText("expected_return_date"), updatedAt = r.optLong("updated_at"),
                remoteId = r.getString("id")))
        },
        { id, k -> documentsDao.setRemoteId(id, k) })

    // No setKey is passed, so a row whose key selector gives null is never pushed.
    suspend fun syncAchievements(studentIdMaps: SyncMaps): Int = syncTable("achievements", { officeDao.achievementsForSync() },
        AchievementUid, AchievementUpdatedAt, AchievementJsonMapper(studentIdMaps),
        { r -> lookupAchievement(r.getString("id")) },
        { r, e -> upsertRemoteAchievement(r, e, studentIdMaps) })

    // No setKey, so only rows that already have a key can go up.
    suspend fun syncStaffNotices(): Int = syncTable("staff_notices", { officeDao.staffNoticesForSync() },
        StaffNoticeUidSelector, StaffNoticeUpdatedAtSelector, StaffNoticeJsonMapper,
        { r -> findStaffNotice(r.getString("id")) },
        { r, e -> upsertStaffNotice(r, e) })

    // Same shape: rows without a key are not pushed.
    suspend fun syncDeleteRequests(): Int = syncTable("delete_requests", { deleteRequestDao.allForSync() },
        DeleteRequestUidSelector, DeleteRequestUpdatedAtSelector, DeleteRequestToJson,
        { r -> findDeleteRequest(r.getString("id")) },
        { r, e -> upsertDeleteRequest(r, e) })

    // The JSON mapper takes this repository, which builds the row with staffMessageJson.
    suspend fun syncStaffMessages(): Int = syncTable("staff_messages", { staffCommsDao.messagesForSync() },
        StaffMessageUidSelector, StaffMessageUpdatedAtSelector, StaffMessageJsonMapper(this),
        { r -> findStaffMessage(r.getString("id")) },
        { r, e -> upsertStaffMessage(r, e) })

    // The finder is made once per call and used for every pulled row.
    suspend fun syncStaffMeetings(): Int {
        val finder = StaffMeetingFinder(this)
        return syncTable("staff_meetings", { staffCommsDao.meetingsForSync() },
            StaffMeetingUidSelector(), StaffMeetingUpdatedAtSelector(), StaffMeetingToJson(this),
            { r -> finder(r.getString("id")) },
            { r, e -> upsertStaffMeeting(r, e) })
    }

    // Asked once per run; in COUNT mode hasColumn answers true without a request.
    suspend fun syncLeaves(staffMaps: SyncMaps): Int {
        val hasType = hasColumn("leave_requests", "leave_type")
        return syncTable("leave_requests", { officeDao.leavesForSync() },
            LeaveUidSelector, LeaveUpdatedAtSelector, LeaveToJson(hasType, staffMaps),
            { r -> findLeave(r.getString("id")) },
            SyncLeaveRowUpserter(this, hasType, staffMaps))
    }

    // Checked once before the table runs; the mapper and upserter get the answer.
    suspend fun syncLessons(classMaps: SyncMaps, streamMaps: SyncMaps, staffMaps: SyncMaps, sectionMaps: SyncMaps): Int {
        val hasSection = hasColumn("lesson_logs", "section_id")
        val finder = LessonLogFinder(this)
        return syncTable("lesson_logs", { officeDao.lessonsForSync() },
            LessonLogUidSelector(), LessonLogUpdatedAtSelector(),
            LessonLogToJson(classMaps, streamMaps, hasSection, sectionMaps, staffMaps),
            { r -> finder(r.getString("id")) },
            LessonLogRowUpserter(classMaps, streamMaps, this, hasSection, staffMaps, sectionMaps))
    }

    // Keyed by the local uid field and no setKey, so a row without a uid is not pushed.
    suspend fun syncContactLogs(studentIdMaps: SyncMaps): Int = syncTable("contact_logs", { contactLogDao.getAllForSync() },
        { it.uid }, { it.updatedAt },
        { c ->
            studentIdMaps.localToRemote[c.studentId]?.let {
                // A log whose student has no remote id is skipped and waits.
                JSONObject().put("student_id", it).texts("contact_date" to c.contactDate, "channel" to c.channel,
                    "reason" to c.reason, "note" to c.note, "follow_up_date" to c.followUpDate, "created_by" to c.createdBy)
                    .put("follow_up_done", c.followUpDone).put("created_at", c.createdAt).put("updated_at", c.updatedAt)
                    .put("is_deleted", c.isDeleted)
            }
        },
        { r -> contactLogDao.findByUid(r.getString("id")) },
        { r, e ->
            val student = r.toLocal("student_id", studentIdMaps) ?: return@syncTable false
            // Found by uid, so the found row keeps its local id.
            contactLogDao.upsert(ContactLogEntity(id = e?.id ?: 0, uid = r.getString("id"), studentId = student,
                contactDate = r.optText("contact_date"), channel = r.optText("channel"), reason = r.optText("reason"),
                note = r.optText("note"), followUpDate = r.optText("follow_up_date"), followUpDone = r.optBoolean("follow_up_done"),
                createdBy = r.optText("created_by"), createdAt = r.optLong("created_at"), updatedAt = r.optLong("updated_at"),
                isDeleted = r.optBoolean("is_deleted")))
            // Counted as pulled.
            true
        })

    // Keyed by uid. The class and stream go up as JSON null when they have no remote id.
    suspend fun syncEnquiries(classMaps: SyncMaps, streamMaps: SyncMaps): Int = syncTable("enquiries", { enquiryDao.getAllForSync() },
        { it.uid }, { it.updatedAt },
        { q ->
            JSONObject().texts("student_name" to q.studentName, "father_name" to q.fatherName, "gender" to q.gender,
                "mobile" to q.mobile, "mobile2" to q.mobile2, "address" to q.address, "previous_school" to q.previousSchool,
                "tenth_percent" to q.tenthPercent, "category" to q.category, "source" to q.source, "enquiry_date" to q.enquiryDate,
                "status" to q.status, "follow_up_date" to q.followUpDate, "notes" to q.notes, "assigned_to" to q.assignedTo,
                "admitted_admission_no" to q.admittedAdmissionNo, "created_by" to q.createdBy, "session" to q.session,
                "stage_date" to q.stageDate, "confirmed_date" to q.confirmedDate, "token_mode" to q.tokenMode,
                "token_status" to q.tokenStatus, "sams_ref" to q.samsRef, "sams_date" to q.samsDate, "govt_result" to q.govtResult,
                "selected_date" to q.selectedDate, "enrolled_date" to q.enrolledDate, "fee_status" to q.feeStatus,
                "left_date" to q.leftDate, "left_from_stage" to q.leftFromStage, "left_reason" to q.leftReason,
                "left_college" to q.leftCollege, "form_json" to q.formJson)
                .put("class_id", q.classId.toRemote(classMaps)).put("stream_id", q.streamId.toRemote(streamMaps))
                .put("needs_hostel", q.needsHostel).put("token_amount", q.tokenAmount).put("joining_form_received", q.joiningFormReceived)
                .put("phase", q.phase).put("photo_uri", q.photoUri ?: JSONObject.NULL).put("created_at", q.createdAt)
                .put("updated_at", q.updatedAt).put("is_deleted", q.isDeleted)
        },
        { r -> enquiryDao.findByUid(r.getString("id")) },
        { r, e ->
            enquiryDao.upsert(EnquiryEntity(id = e?.id ?: 0, uid = r.getString("id"), studentName = r.optText("student_name"),
                fatherName = r.optText("father_name"), gender = r.optText("gender", "MALE"), mobile = r.optText("mobile"),
                mobile2 = r.optText("mobile2"), address = r.optText("address"), classId = r.toLocal("class_id", classMaps),
                streamId = r.toLocal("stream_id", streamMaps), previousSchool = r.optText("previous_school"),
                tenthPercent = r.optText("tenth_percent"), category = r.optText("category"), needsHostel = r.optBoolean("needs_hostel"),
                source = r.optText("source", "WALK_IN"), enquiryDate = r.optText("enquiry_date"), status = r.optText("status", "ENQUIRY"),
                followUpDate = r.optText("follow_up_date"), notes = r.optText("notes"), assignedTo = r.optText("assigned_to"),
                admittedAdmissionNo = r.optText("admitted_admission_no"), createdBy = r.optText("created_by"),
                createdAt = r.optLong("created_at"), updatedAt = r.optLong("updated_at"), isDeleted = r.optBoolean("is_deleted"),
                session = r.optText("session"), stageDate = r.optText("stage_date"), confirmedDate = r.optText("confirmed_date"),
                tokenAmount = r.optInt("token_amount"), tokenMode = r.optText("token_mode"), tokenStatus = r.optText("token_status"),
                joiningFormReceived = r.optBoolean("joining_form_received"), samsRef = r.optText("sams_ref"),
                samsDate = r.optText("sams_date"), phase = r.optInt("phase"), govtResult = r.optText("govt_result"),
                selectedDate = r.optText("selected_date"), enrolledDate = r.optText("enrolled_date"),
                feeStatus = r.optText("fee_status"), leftDate = r.optText("left_date"), leftFromStage = r.optText("left_from_stage"),
                leftReason = r.optText("left_reason"), leftCollege = r.optText("left_college"), formJson = r.optText("form_json"),
                photoUri = optNullableString(r, "photo_uri")))
            // Counted as pulled.
            true
        })

    /** Each student's fee and the fee receipts. */
    suspend fun syncFees(studentIdMaps: SyncMaps): Int = syncPerStudent("student_fees", studentIdMaps,
        { feeDao.getAllFeesForSync() }, { it.studentId }, { it.remoteId }, { it.updatedAt },
        { f -> JSONObject().put("total_course_fee", f.totalCourseFee).put("dues", f.dues) },
        { feeDao.getFee(it) },
        { id, r ->
            feeDao.upsertFee(StudentFeeEntity(studentId = id, totalCourseFee = r.optDouble("total_course_fee", 0.0),
                dues = r.optDouble("dues", 0.0), updatedAt = r.optLong("updated_at"), remoteId = r.getString("id")))
        },
        { id, k -> feeDao.setFeeRemoteId(id, k) }) +
        syncTable("fee_payments", { feeDao.getAllPaymentsForSync() }, { it.remoteId }, { it.updatedAt },
            { p ->
                studentIdMaps.localToRemote[p.studentId]?.let {
                    // A receipt whose student has no remote id is skipped and waits.
                    JSONObject().put("student_id", it).put("bill_no", p.billNo).put("date", p.date).put("amount", p.amount)
                        .put("note", p.note).put("created_at", p.createdAt).put("updated_at", p.updatedAt).put("is_deleted", p.isDeleted)
                }
            },
            { r -> feeDao.findPaymentByRemoteId(r.getString("id")) },
            { r, e ->
                val student = r.toLocal("student_id", studentIdMaps) ?: return@syncTable false
                // Amounts come down as doubles, with 0.0 when missing.
                feeDao.upsertPayment(FeePaymentEntity(id = e?.id ?: 0, studentId = student, billNo = r.optText("bill_no"),
                    date = r.optText("date"), amount = r.optDouble("amount", 0.0), note = r.optText("note"),
                    createdAt = r.optLong("created_at"), updatedAt = r.optLong("updated_at"), isDeleted = r.optBoolean("is_deleted"),
                    remoteId = r.getString("id")))
                // Counted as pulled.
                true
            },
            setKey = { p, k -> feeDao.setPaymentRemoteId(p.id, k) })

    /** Exams, their timetable, the marks and each student's subjects. */
    suspend fun syncExamModule(studentIdMaps: SyncMaps, classMaps: SyncMaps, batchMaps: SyncMaps, streamMaps: SyncMaps): Int {
        // A local name for the exam dao, used by all four tables below.
        val dao = examModuleDao
        // Exams go first, so the exam map built after them holds this run's remote ids.
        var n = syncTable("exams", { dao.getAllExamsForSync() }, { it.remoteId }, { it.updatedAt },
            { x ->
                JSONObject().put("name", x.name).put("exam_date", x.examDate).put("max_marks", x.maxMarks)
                    .put("pass_percent", x.passPercent).put("grace_marks", x.graceMarks).put("locked", x.locked)
                    .put("class_id", x.classId.toRemote(classMaps)).put("batch_id", x.batchId.toRemote(batchMaps))
                    .put("stream_id", x.streamId.toRemote(streamMaps)).put("sort_order", x.sortOrder)
                    .put("updated_at", x.updatedAt).put("is_deleted", x.isDeleted)
            },
            { r -> dao.findExamByRemoteId(r.getString("id")) },
            { r, e ->
                dao.upsertExam(ExamEntity(id = e?.id ?: 0, name = r.optText("name"), examDate = r.optText("exam_date"),
                    maxMarks = r.optDouble("max_marks", 100.0), passPercent = r.optDouble("pass_percent", 33.0),
                    graceMarks = r.optDouble("grace_marks", 0.0), locked = r.optBoolean("locked"),
                    classId = r.toLocal("class_id", classMaps), batchId = r.toLocal("batch_id", batchMaps),
                    streamId = r.toLocal("stream_id", streamMaps), sortOrder = r.optInt("sort_order"),
                    updatedAt = r.optLong("updated_at"), isDeleted = r.optBoolean("is_deleted"), remoteId = r.getString("id")))
                // Counted as pulled.
                true
            },
            setKey = { x, k -> dao.setExamRemoteId(x.id, k) })
        // Built after the exams sync. The subject map uses subjects as they are after
        // subjectsSyncStep, which steps runs first.
        val exams = buildMaps { dao.getAllExamsForSync().map { it.id to it.remoteId } }
        // Built once here and shared by schedule, marks and student subjects.
        val subjects = buildMaps { dao.getAllSubjectsForSync().map { it.id to it.remoteId } }
        n += syncTable("exam_schedule", { dao.getAllScheduleForSync() }, { it.remoteId }, { it.updatedAt },
            { s ->
                val exam = exams.localToRemote[s.examId] ?: return@syncTable null
                val stream = streamMaps.localToRemote[s.streamId] ?: return@syncTable null
                val subject = subjects.localToRemote[s.subjectId] ?: return@syncTable null
                JSONObject().put("exam_id", exam).put("class_id", s.classId.toRemote(classMaps)).put("stream_id", stream)
                    .put("subject_id", subject).put("exam_date", s.examDate).put("updated_at", s.updatedAt).put("is_deleted", s.isDeleted)
            },
            { r -> dao.findScheduleByRemoteId(r.getString("id")) },
            { r, e ->
                val exam = r.toLocal("exam_id", exams) ?: return@syncTable false
                val stream = r.toLocal("stream_id", streamMaps) ?: return@syncTable false
                val subject = r.toLocal("subject_id", subjects) ?: return@syncTable false
                // The class may come down as null; the exam, stream and subject are required.
                dao.upsertSchedule(ExamScheduleEntity(id = e?.id ?: 0, examId = exam, classId = r.toLocal("class_id", classMaps),
                    streamId = stream, subjectId = subject, examDate = r.optText("exam_date"), updatedAt = r.optLong("updated_at"),
                    isDeleted = r.optBoolean("is_deleted"), remoteId = r.getString("id")))
                // Counted as pulled.
                true
            },
            setKey = { s, k -> dao.setScheduleRemoteId(s.id, k) })
        // The cloud merges marks on student, exam and subject, so one mark per student for each
        // exam subject.
        n += syncTable("exam_marks", { dao.getAllMarksForSync() }, { it.remoteId }, { it.updatedAt },
            { m ->
                val student = studentIdMaps.localToRemote[m.studentId] ?: return@syncTable null
                val exam = exams.localToRemote[m.examId] ?: return@syncTable null
                val subject = subjects.localToRemote[m.subjectId] ?: return@syncTable null
                JSONObject().put("student_id", student).put("exam_id", exam).put("subject_id", subject).put("marks", m.marks)
                    .put("max_marks", m.maxMarks).put("is_absent", m.isAbsent).put("updated_at", m.updatedAt).put("is_deleted", m.isDeleted)
            },
            { r ->
                dao.findMarkByRemoteId(r.getString("id")) ?: run {
                    val student = r.toLocal("student_id", studentIdMaps) ?: return@run null
                    val exam = r.toLocal("exam_id", exams) ?: return@run null
                    r.toLocal("subject_id", subjects)?.let { dao.findMark(student, exam, it) }
                }
            },
            { r, e ->
                val student = r.toLocal("student_id", studentIdMaps) ?: return@syncTable false
                val exam = r.toLocal("exam_id", exams) ?: return@syncTable false
                val subject = r.toLocal("subject_id", subjects) ?: return@syncTable false
                // Missing values default to 0.0 marks out of 100.0.
                dao.upsertMark(ExamMarkEntity(id = e?.id ?: 0, studentId = student, examId = exam, subjectId = subject,
                    marks = r.optDouble("marks", 0.0), maxMarks = r.optDouble("max_marks", 100.0), isAbsent = r.optBoolean("is_absent"),
                    updatedAt = r.optLong("updated_at"), isDeleted = r.optBoolean("is_deleted"), remoteId = r.getString("id")))
                // Counted as pulled.
                true
            },
            setKey = { m, k -> dao.setMarkRemoteId(m.id, k) }, onConflict = "student_id,exam_id,subject_id")
        // No change time: only cloud rows missing here come down, and a local row goes up only
        // while it has no remote id.
        n += syncTable("student_subjects", { dao.getAllStudentSubjects() }, { it.remoteId }, { null },
            { s ->
                val student = studentIdMaps.localToRemote[s.studentId] ?: return@syncTable null
                // Sent only when both the student and the subject have remote ids.
                subjects.localToRemote[s.subjectId]?.let { JSONObject().put("student_id", student).put("subject_id", it) }
            },
            { r ->
                val student = r.toLocal("student_id", studentIdMaps)
                val subject = r.toLocal("subject_id", subjects)
                // Matched by student and subject when both map; otherwise no local row is found.
                if (student != null && subject != null) dao.findStudentSubject(student, subject) else null
            },
            { r, e ->
                val student = r.toLocal("student_id", studentIdMaps) ?: return@syncTable false
                val subject = r.toLocal("subject_id", subjects) ?: return@syncTable false
                dao.upsertStudentSubject(StudentSubjectEntity(id = e?.id ?: 0, studentId = student, subjectId = subject,
                    remoteId = r.getString("id")))
                // Counted as pulled.
                true
            },
            setKey = { s, k -> dao.setStudentSubjectRemoteId(s.id, k) }, onConflict = "student_id,subject_id")
        // Exams, schedule, marks and student subjects added together.
        return n
    }

    // Subjects have their own change time and remote id, like exams.
    suspend fun syncSubjects(): Int = syncTable("subjects", { examModuleDao.getAllSubjectsForSync() }, { it.remoteId }, { it.updatedAt },
        { s ->
            JSONObject().put("name", s.name).put("stream", s.stream).put("category", s.category).put("sort_order", s.sortOrder)
                .put("updated_at", s.updatedAt).put("is_deleted", s.isDeleted)
        },
        { r -> examModuleDao.findSubjectByRemoteId(r.getString("id")) },
        { r, e ->
            examModuleDao.upsertSubject(SubjectEntity(id = e?.id ?: 0, name = r.optText("name"), stream = r.optText("stream"),
                category = r.optText("category"), sortOrder = r.optInt("sort_order"), updatedAt = r.optLong("updated_at"),
                isDeleted = r.optBoolean("is_deleted"), remoteId = r.getString("id")))
            // Counted as pulled.
            true
        },
        setKey = { s, k -> examModuleDao.setSubjectRemoteId(s.id, k) })

    /** Entries never change: each goes up once, and the other phones' entries come down. */
    suspend fun syncAuditLog(): Int = syncTable("audit_log", { auditLogDao.getAllForSync() }, { it.remoteId }, { null },
        { a -> JSONObject().put("user_name", a.userName).put("action", a.action).put("details", a.details).put("logged_at", a.loggedAt) },
        { r -> auditLogDao.findByRemoteId(r.getString("id")) },
        { r, e ->
            if (e != null) return@syncTable false
            auditLogDao.insert(AuditLogEntity(userName = r.optText("user_name"), action = r.optText("action"),
                details = r.optText("details"), loggedAt = r.optLong("logged_at"), remoteId = r.getString("id")))
            // Counted as pulled.
            true
        },
        setKey = { a, k -> auditLogDao.setRemoteId(a.id, k) })

    // Found by remote id, then by name, so a room made on two phones under one name becomes one
    // row.
    suspend fun syncExamRooms(): Int = syncTable("exam_rooms", { examRoomDao.getAllForSync() }, { it.remoteId }, { it.updatedAt },
        { x -> JSONObject().put("name", x.name).put("capacity", x.capacity).put("updated_at", x.updatedAt).put("is_deleted", x.isDeleted) },
        { r -> examRoomDao.findByRemoteId(r.getString("id")) ?: examRoomDao.findByName(r.optText("name")) },
        { r, e ->
            examRoomDao.upsert(ExamRoomEntity(id = e?.id ?: 0, name = r.optText("name"), capacity = r.optInt("capacity"),
                updatedAt = r.optLong("updated_at"), isDeleted = r.optBoolean("is_deleted"), remoteId = r.getString("id")))
            // Counted as pulled.
            true
        },
        setKey = { x, k -> examRoomDao.setRemoteId(x.id, k) })

    // Staff are a plain keyed table: the remote id is the key, and new rows get a UUID through
    // setKey.
    suspend fun syncStaff(): Int = syncTable("staff", { staffDao.getAllForSync() }, { it.remoteId }, { it.updatedAt },
        { s ->
            JSONObject().texts("name" to s.name, "designation" to s.designation, "phone" to s.phone, "subjects" to s.subjects,
                "date_of_joining" to s.dateOfJoining, "classes" to s.classes, "login" to s.login, "dob" to s.dob,
                "father_name" to s.fatherName, "address" to s.address)
                .put("is_active", s.isActive).put("created_at", s.createdAt).put("updated_at", s.updatedAt).put("is_deleted", s.isDeleted)
        },
        { r -> staffDao.findByRemoteId(r.getString("id")) },
        { r, e ->
            val staff = StaffEntity(id = e?.id ?: 0, name = r.optText("name"), designation = r.optText("designation"),
                phone = r.optText("phone"), subjects = r.optText("subjects"), dateOfJoining = r.optText("date_of_joining"),
                isActive = r.optBoolean("is_active", true), createdAt = r.optLong("created_at"), updatedAt = r.optLong("updated_at"),
                isDeleted = r.optBoolean("is_deleted"), remoteId = r.getString("id"), classes = r.optText("classes"),
                login = r.optText("login"), dob = r.optText("dob"), fatherName = r.optText("father_name"), address = r.optText("address"))
            // A new staff member is inserted and a found one updated with the cloud's fields.
            if (e == null) staffDao.insert(staff) else staffDao.update(staff)
            // Counted as pulled.
            true
        },
        setKey = { s, k -> staffDao.setRemoteId(s.id, k) })

    /** One cloud row per staff member and day; `marked_at` is its change time. */
    suspend fun syncStaffAttendance(staffMaps: SyncMaps): Int = syncTable("staff_attendance", { staffAttendanceDao.getAllForSync() },
        { it.remoteId }, { it.markedAt },
        { a ->
            staffMaps.localToRemote[a.staffId]?.let {
                // A record whose staff member has no remote id is skipped and waits.
                JSONObject().put("staff_id", it).put("date", a.date).put("status", a.status.name).put("note", a.note)
                    .put("marked_at", a.markedAt).put("check_in_at", a.checkInAt).put("check_out_at", a.checkOutAt)
                    .put("late", a.late).put("left_early", a.leftEarly)
            }
        },
        { r ->
            staffAttendanceDao.findByRemoteId(r.getString("id"))
                ?: r.toLocal("staff_id", staffMaps)?.let { staffAttendanceDao.findByStaffAndDate(it, r.optText("date")) }
        },
        { r, e ->
            val staff = r.toLocal("staff_id", staffMaps) ?: return@syncTable false
            staffAttendanceDao.upsert(StaffAttendanceEntity(id = e?.id ?: 0, staffId = staff, date = r.optText("date"),
                status = r.enum("status", StaffAttendanceStatus.ABSENT), note = r.optText("note"), markedAt = r.optLong("marked_at"),
                remoteId = r.getString("id"), checkInAt = r.optLong("check_in_at"), checkOutAt = r.optLong("check_out_at"),
                late = r.optBoolean("late"), leftEarly = r.optBoolean("left_early")))
            // Counted as pulled.
            true
        },
        setKey = { a, k -> staffAttendanceDao.setRemoteId(a.id, k) }, onConflict = "staff_id,date", stamp = "marked_at")

    // The setting key is the row's id here and in the cloud, so no setKey is needed.
    suspend fun syncAdmissionSettings(): Int = syncTable("admission_settings", { admissionSettingDao.getAllForSync() },
        { it.settingKey }, { it.updatedAt },
        { s -> JSONObject().put("setting_key", s.settingKey).put("setting_value", s.settingValue).put("updated_at", s.updatedAt) },
        { r -> admissionSettingDao.find(r.getString("id")) },
        { r, _ ->
            admissionSettingDao.upsert(AdmissionSettingEntity(settingKey = r.getString("id"),
                settingValue = r.optText("setting_value"), updatedAt = r.optLong("updated_at")))
            // Counted as pulled.
            true
        })

    // ─── Staff messages and meetings ──────────────────────────────────────────

    fun staffMessageJson(m: StaffMessageEntity): JSONObject = JSONObject()
        .put("id", m.uid).put("title", m.title).put("body", m.body).put("sent_by", m.sentBy).put("created_at", m.createdAt)
        .put("push_status", m.pushStatus).put("push_count", m.pushCount).put("updated_at", m.updatedAt).put("is_deleted", m.isDeleted)

    // Returns the upsert's answer; missing times fall back to now.
    suspend fun saveStaffMessageFromCloud(r: JSONObject, existing: StaffMessageEntity?): Long = staffCommsDao.upsertMessage(
        StaffMessageEntity(id = existing?.id ?: 0, uid = r.getString("id"), title = r.optText("title"), body = r.optText("body"),
            sentBy = r.optText("sent_by"), createdAt = r.optLong("created_at", System.currentTimeMillis()),
            pushStatus = r.optText("push_status"), pushCount = r.optInt("push_count"),
            updatedAt = r.optLong("updated_at", System.currentTimeMillis()), isDeleted = r.optBoolean("is_deleted")))

    // Like the message JSON, it carries the meeting's uid as its id.
    fun staffMeetingJson(m: StaffMeetingEntity): JSONObject = JSONObject()
        .put("id", m.uid).put("date", m.date).put("time", m.time).put("title", m.title).put("venue", m.venue).put("agenda", m.agenda)
        .put("present", m.present).put("absent", m.absent).put("minutes", m.minutes).put("created_by", m.createdBy)
        .put("updated_at", m.updatedAt).put("is_deleted", m.isDeleted)

    /** Stores the message and sends it at once; false when it waits for the next sync. */
    suspend fun sendStaffMessage(m: StaffMessageEntity): Boolean {
        // Stored here first, so the message is kept even when the push below fails.
        staffCommsDao.upsertMessage(m)
        // false with no cloud or session, or on any failed request.
        return pushNow("staff_messages", staffMessageJson(m))
    }

    suspend fun postStaffMessage(title: String, body: String, by: String) {
        // Title and body are trimmed; the answer of the send is dropped.
        sendStaffMessage(StaffMessageEntity(title = title.trim(), body = body.trim(), sentBy = by))
    }

    suspend fun refreshStaffMessages() {
        // Runs in SYNC mode under the lock, so it waits for any run going on; any failure is
        // dropped.
        if (online()) runCatching { exclusive(Mode.SYNC) { syncStaffMessages() } }
    }

    suspend fun deleteStaffMessageRemote(id: Long) {
        // Looked up by local id among the messages for sync; an unknown id does nothing.
        val m = staffCommsDao.messagesForSync().firstOrNull { it.id == id } ?: return
        // Addressed by uid; the new change time lets the other phones pull the deletion. A failure
        // is thrown to the caller.
        restPatch("staff_messages", "id" to "eq.${m.uid}", JSONObject().put("is_deleted", true).put("updated_at", System.currentTimeMillis()))
    }

    suspend fun saveStaffMeeting(m: StaffMeetingEntity) {
        // Stored locally first; the push result is ignored, so a failed push waits for the next
        // sync.
        staffCommsDao.upsertMeeting(m)
        // Sent with its uid as the id, the same id the sync uses.
        pushNow("staff_meetings", staffMeetingJson(m))
    }

    suspend fun deleteStaffMeeting(uid: String) {
        val m = staffCommsDao.findMeeting(uid) ?: return
        // A soft delete with a new change time, so it beats older copies on other phones.
        saveStaffMeeting(m.copy(isDeleted = true, updatedAt = System.currentTimeMillis()))
    }

    /** Phones registered for staff message notifications; null when unknown. */
    suspend fun pushDeviceCount(): Int? =
        if (!online()) null else runCatching { restSelect("push_devices", "select" to "id").length() }.getOrNull()

    /** Hands the notification set-up saved on this phone (prefs `sollelor_push`, key `config`) to
     *  the cloud (`app_config` row `push_config`), so every phone can pick it up. */
    suspend fun uploadPushConfig() {
        // With no set-up saved on this phone nothing is sent.
        val config = context.getSharedPreferences("sollelor_push", Context.MODE_PRIVATE).getString("config", null) ?: return
        // The fixed id "push_config" makes each upload replace the same cloud row.
        pushNow("app_config", JSONObject().put("id", "push_config").put("value", config).put("updated_at", System.currentTimeMillis()))
    }

    // Upserts one row by id; false when offline or when the request fails.
    private suspend fun pushNow(table: String, row: JSONObject): Boolean =
        online() && runCatching { restUpsert(table, JSONArray().put(row)) }.isSuccess

    // ─── Sign-in ──────────────────────────────────────────────────────────────

    suspend fun startSession(username: String, password: String): CloudSignIn {
        // The username is trimmed; the password goes as typed.
        val body = JSONObject().put("username", username.trim()).put("password", password)
        // signedIn = false, so the request carries the anon key, not an old session token.
        val answer = try {
            JSONObject(String(send("sign-in", Request.Builder().url(url("auth/v1/token", "grant_type" to "password"))
                .post(body.toString().toRequestBody(JSON)), signedIn = false)))
        } catch (e: SyncHttpException) {
            // The body of the refusal carries the auth error code, which is matched as text below.
            val m = e.message.orEmpty()
            return when {
                "invalid_credentials" in m -> CloudSignIn.WrongPassword
                "user_banned" in m -> CloudSignIn.Disabled
                else -> CloudSignIn.Refused(m)
            }
        }
        // Storing the token makes online() true from here on.
        AuthToken.set(context, answer.getString("access_token"))
        // reportProblem puts this name into reported_by.
        prefs.edit().putString(SIGNED_IN_AS, username.trim()).apply()
        // The cloud has just checked this password, so it is what this phone checks offline too.
        val user = answer.getJSONObject("user").put("password_hash", PasswordHasher.hash(password))
        // Matches the user by remote id, then by username in any state; saveUser stores the row
        // with the new hash.
        val local = saveUser(user, userDao.findByRemoteId(user.getString("id")) ?: userDao.findByUsernameAnyState(user.optText("username")))
        // A null from saveUser, when the cloud row is marked deleted, is answered as a wrong
        // password.
        return local?.let { CloudSignIn.Ok(it) } ?: CloudSignIn.WrongPassword
    }

    /** The local user when the cloud accepts the password, null when it does not. */
    suspend fun verifyLoginOnline(username: String, password: String): UserEntity? =
        when (val answer = startSession(username, password)) {
            is CloudSignIn.Ok -> answer.user
            // The cloud refused this password.
            CloudSignIn.WrongPassword -> null
            // The local user, if any, marked inactive in the copy only; nothing is written.
            CloudSignIn.Disabled -> userDao.findByUsernameAnyState(username.trim())?.copy(isActive = false)
            is CloudSignIn.Refused -> throw SyncHttpException(answer.message)
        }

    /** Keeps the password this phone just accepted, so the next sign-in works without the cloud. */
    suspend fun rememberOfflineSignIn(username: String, password: String) {
        // An unknown user is left alone.
        val user = userDao.findByUsernameAnyState(username.trim()) ?: return
        // Nothing to do when the stored hash already matches; a verify that throws counts as no
        // match, so the hash is written again.
        if (runCatching { PasswordHasher.verify(password, user.passwordHash) }.getOrDefault(false)) return
        // Writes the new hash without changing updatedAt.
        userDao.update(user.copy(passwordHash = PasswordHasher.hash(password)))
    }

    suspend fun signOut() {
        // Asks the server to end the session only when online; any failure is dropped.
        if (online()) runCatching { send("sign-out", Request.Builder().url(url("auth/v1/logout")).post(ByteArray(0).toRequestBody())) }
        // The token is cleared whatever the server said, so online() is false from here.
        AuthToken.clear(context)
        // Drops the name saved at sign-in.
        prefs.edit().remove(SIGNED_IN_AS).apply()
    }

    /**
     * Asks the server to reset the password of [username]; falls back to a delete_requests row
     * when the RPC is not available.
     */
    suspend fun requestPasswordReset(username: String, note: String) {
        // Fails before any network call when cloud sync is not configured.
        if (!SupabaseConfig.isConfigured()) throw IOException("Cloud sync isn't set up")
        // The same trimmed name goes to the rpc and to the fallback row.
        val who = username.trim()
        try {
            // The note is trimmed and cut to 200 characters.
            restRpcText("request_password_reset", JSONObject().put("p_username", who).put("p_note", note.trim().take(200)))
        } catch (e: SyncRepository.SyncHttpException) {
            // The message has the form "rpc/request_password_reset failed (<status>): <body>",
            // which the checks below search.
            val m = e.message ?: ""
            // Only a missing-RPC error (PGRST202 or 404 in the message) takes the fallback; any
            // other failure is rethrown.
            if (m.contains("PGRST202") || m.contains("(404)")) {
                // RPC missing on the server: queue the request in delete_requests instead.
                val now = System.currentTimeMillis()
                // row_id holds the lowercased username, while the label and requested_by keep the
                // trimmed original spelling.
                restInsert("delete_requests", JSONObject()
                    .put("table_name", "password_reset").put("row_id", who.lowercase())
                    .put("label", "Password reset: @$who").put("reason", note.trim().take(200))
                    .put("module", "admin").put("requested_by", who)
                    .put("requested_at", now).put("status", "PENDING")
                    .put("updated_at", now).put("is_deleted", false), "id")
            } else throw e
        }
    }

    // ─── Certificates, deletes, photos, problem reports ──────────────────────

    suspend fun certificateRegister(): List<RegisterEntry> =
        restSelect("certificates", "select" to "*", "order" to "issued_at.desc").objects().map { r ->
            RegisterEntry(r.getString("id"), r.optText("cert_no"), r.optText("cert_type"), r.optText("student_name"),
                r.optText("admission_no"),
                if (r.optBoolean("cancelled")) "CANCELLED — ${r.optText("cancel_reason")}" else r.optText("purpose"))
        }

    /** Enters a certificate in the cloud's register; its number, or null with no cloud. */
    suspend fun issueCertificate(
        type: String, studentRemoteId: String?, studentName: String, admissionNo: String, className: String, purpose: String, by: String,
    ): String? {
        // With no cloud there is no register, so null comes back without a request.
        if (!SupabaseConfig.isConfigured()) return null
        // A student with no remote id goes as JSON null.
        val text = restRpcText("issue_certificate", JSONObject().put("p_type", type).put("p_student_name", studentName)
            .put("p_admission_no", admissionNo).put("p_class_name", className).put("p_purpose", purpose).put("p_issued_by", by)
            .put("p_student_id", studentRemoteId ?: JSONObject.NULL))
        // The rpc's answer is JSON text, so a text result comes back quoted: "\"ABC\"" gives ABC,
        // and a number, null or object gives null.
        return JSONTokener(text).nextValue() as? String
    }

    suspend fun cancelCertificate(id: String, reason: String) {
        // A refusal is thrown to the caller.
        restRpcText("cancel_certificate", JSONObject().put("p_id", id).put("p_reason", reason))
    }

    /** Marks the row deleted in the cloud, so every phone drops it on its next sync; false when the cloud can't be reached. */
    suspend fun deleteInCloud(table: String, rowId: String): Boolean = online() && runCatching {
        // Filters on id=eq.<rowId>; the new change time makes the row newer than every phone's
        // copy, so syncTable pulls it.
        restPatch(table, "id" to "eq.$rowId", JSONObject().put("is_deleted", true).put("updated_at", System.currentTimeMillis()))
    }.isSuccess

    // Sends no key or session; any failure or non-2xx answer gives null. Runs on the IO
    // dispatcher.
    suspend fun downloadBytes(url: String): ByteArray? = if (!SupabaseConfig.isConfigured()) null else withContext(Dispatchers.IO) {
        // use closes the response whatever happens.
        runCatching { http.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.bytes() else null } }
            .getOrNull()
    }

    /** Uploads a student photo; its public URL, or null when it could not be stored. */
    suspend fun uploadJpeg(path: String, bytes: ByteArray): String? = upload("student-photos", path, bytes)

    // Null when offline or on any failure.
    private suspend fun upload(bucket: String, path: String, bytes: ByteArray): String? = if (!online()) null else runCatching {
        // x-upsert true replaces a file already stored at that path.
        send("upload $bucket/$path", Request.Builder().url(url("storage/v1/object/$bucket/$path")).header("x-upsert", "true")
            .post(bytes.toRequestBody("image/jpeg".toMediaType())))
        "${SupabaseConfig.url}/storage/v1/object/public/$bucket/$path"
    }.getOrNull()

    // false when offline or the insert fails.
    suspend fun reportProblem(kind: String, title: String, body: String): Boolean = online() && runCatching {
        // reported_by is the name saved at sign-in, empty when none.
        restInsert("problem_reports", JSONObject().put("kind", kind).put("title", title).put("body", body)
            .put("reported_by", prefs.getString(SIGNED_IN_AS, "")).put("created_at", System.currentTimeMillis()), "id")
    }.isSuccess

    // ─── REST ─────────────────────────────────────────────────────────────────

    fun optText(r: JSONObject, key: String, def: String = ""): String = r.optText(key, def)

    // A missing or null field gives null; any other value comes as text.
    fun optNullableString(r: JSONObject, key: String): String? = if (r.isNull(key)) null else r.optString(key)

    /** Whether the cloud's [table] has [column] (an older cloud project may lack it). */
    internal suspend fun hasColumn(table: String, column: String): Boolean = mode == Mode.COUNT || try {
        // Asks for one row of just that column; a 2xx answer means it exists.
        restSelect(table, "select" to column, "limit" to "1")
        true
    } catch (e: SyncHttpException) {
        // Only a 400 is read as a missing column; a 401 or any other refusal is thrown on.
        if (e.status == 400) false else throw e
    }

    // The query pairs become URL parameters, for example "limit" to "1000".
    internal suspend fun restSelect(table: String, vararg query: Pair<String, String>): JSONArray =
        JSONArray(String(send("select $table", Request.Builder().url(url("rest/v1/$table", *query)))))

    /** Inserts or updates [rows] by [onConflict]. */
    internal suspend fun restUpsert(table: String, rows: JSONArray, onConflict: String = "id") {
        // merge-duplicates makes a row whose onConflict columns already exist update that row
        // instead of failing.
        send("upsert $table", Request.Builder().url(url("rest/v1/$table", "on_conflict" to onConflict))
            .header("Prefer", "resolution=merge-duplicates").post(rows.toString().toRequestBody(JSON)))
    }

    /** Inserts one row; the stored row's [returning] column. */
    internal suspend fun restInsert(table: String, row: JSONObject, returning: String): String? {
        // return=representation and select=<returning> make the server send back the stored row.
        val out = send("insert $table", Request.Builder().url(url("rest/v1/$table", "select" to returning))
            .header("Prefer", "return=representation").post(row.toString().toRequestBody(JSON)))
        // The returning column of the first row, or null when the answer is empty.
        return JSONArray(String(out)).optJSONObject(0)?.let { optNullableString(it, returning) }
    }

    internal suspend fun restPatch(table: String, filter: Pair<String, String>, body: JSONObject) {
        // The filter pair narrows the rows the patch changes, such as "id" to "eq.<uid>".
        send("update $table", Request.Builder().url(url("rest/v1/$table", filter)).patch(body.toString().toRequestBody(JSON)))
    }

    /** Calls rpc [fn] with named params; its JSON answer as text (a text result keeps its quotes). */
    internal suspend fun restRpcText(fn: String, body: JSONObject): String =
        String(send("rpc/$fn", Request.Builder().url(url("rest/v1/rpc/$fn")).post(body.toString().toRequestBody(JSON))))

    // Every REST call goes through here, so with no cloud it fails before any network use.
    private fun url(path: String, vararg query: Pair<String, String>): HttpUrl {
        if (!SupabaseConfig.isConfigured()) throw IOException(OFFLINE)
        // addPathSegments splits the path at slashes, and each query value is encoded by HttpUrl.
        return SupabaseConfig.url.toHttpUrl().newBuilder().addPathSegments(path)
            .apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
    }

    /** Sends [request] with the key and, when [signedIn], this install's session; the answer of a 2xx. */
    private suspend fun send(what: String, request: Request.Builder, signedIn: Boolean = true): ByteArray = withContext(Dispatchers.IO) {
        // The project's key goes on every request when it is not blank.
        val key = SupabaseConfig.anonKey
        // The session token when signedIn and one is stored, else the key; with neither, no
        // Authorization header.
        val bearer = (if (signedIn) AuthToken.get(context) else null) ?: key.ifBlank { null }
        if (key.isNotBlank()) request.header("apikey", key)
        bearer?.let { request.header("Authorization", "Bearer $it") }
        // Runs on the IO dispatcher; use closes the response.
        http.newCall(request.build()).execute().use { res ->
            val bytes = res.body?.bytes() ?: ByteArray(0)
            // The status is kept so callers can tell 401 and 400 apart from other refusals.
            if (!res.isSuccessful) throw SyncHttpException("$what failed (${res.code}): ${String(bytes)}", res.code)
            // The raw body of the 2xx answer.
            bytes
        }
    }

    // ─── Small helpers ────────────────────────────────────────────────────────

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    // Puts every pair as a text field and returns the same object, so calls can chain.
    private fun JSONObject.texts(vararg fields: Pair<String, String>): JSONObject = apply { fields.forEach { (k, v) -> put(k, v) } }

    // A null local id, or one with no remote id, goes as JSON null.
    private fun Long?.toRemote(maps: SyncMaps): Any = this?.let { maps.localToRemote[it] } ?: JSONObject.NULL

    // Null for a missing or null field, or a cloud id with no local match.
    private fun JSONObject.toLocal(key: String, maps: SyncMaps): Long? = optNullableString(this, key)?.let { maps.remoteToLocal[it] }

    /** A comma list of staff ids, in the cloud's ids and back. */
    private fun String.idsToRemote(maps: SyncMaps) =
        split(",").mapNotNull { it.trim().toLongOrNull()?.let(maps.localToRemote::get) }.joinToString(",")

    // Ids with no local match are dropped, so a list can come back shorter or empty.
    private fun String.idsToLocal(maps: SyncMaps) = split(",").mapNotNull { maps.remoteToLocal[it.trim()] }.joinToString(",")

    // A missing, empty or unknown name gives def.
    private inline fun <reified E : Enum<E>> JSONObject.enum(key: String, def: E): E =
        runCatching { enumValueOf<E>(optText(key)) }.getOrDefault(def)

    // Message texts, preference keys and sizes shared by the class.
    private companion object {
        // Also the IOException text from url, so a run that finds no cloud reports this message.
        const val OFFLINE = "Cloud sync isn't set up"
        const val SIGN_IN_FIRST = "Sign in with the internet on to sync"
        // Preference keys in the "sollelor_sync" file.
        const val LAST_SYNC = "last_sync"
        const val LAST_SUMMARY = "last_summary"
        const val SIGNED_IN_AS = "signed_in_as"
        // Both the page size when listing cloud ids and the most rows sent in one upsert.
        const val PAGE = 1000
        // Body type of every REST request.
        val JSON = "application/json".toMediaType()
    }
}
