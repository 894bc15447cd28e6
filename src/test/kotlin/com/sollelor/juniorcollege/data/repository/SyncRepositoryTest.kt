/*
 * Tests SyncRepository over HTTP against a CloudStandIn started once for the whole class. Each
 * test points the app at it through the sollelor.cloud.url and sollelor.cloud.key system
 * properties; afterwards the properties, the stored AuthToken and every opened database are
 * cleared. install() stands for one phone, with its own in-memory database and repository, so two
 * installs in one test pass data only through the cloud. The tests cover the administrator's cloud
 * sign-in and the user pull, a refused password, a student sent and pulled with the newer edit
 * winning, the calls with no cloud URL, and a password reset request read back from the cloud's
 * data file.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.sollelor.juniorcollege.CloudStandIn
import com.sollelor.juniorcollege.data.local.SollelorDatabase
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.UserRole
import com.sollelor.juniorcollege.util.AuthToken
import com.sollelor.juniorcollege.util.PasswordHasher
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SyncRepository against the cloud stand-in (stubs/cloud_stub.py) on a loopback port. */
@RunWith(RobolectricTestRunner::class)
class SyncRepositoryTest {

    companion object {
        private lateinit var cloud: CloudStandIn
        /**
         * Getters, so they reach the cloud only after startCloud has assigned it.
         */
        private val data get() = cloud.data
        private val url get() = cloud.url

        @BeforeClass @JvmStatic
        fun startCloud() { cloud = CloudStandIn() }

        @AfterClass @JvmStatic
        fun stopCloud() = cloud.stop()
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Every database install() opens, so tearDown can close them all.
     */
    private val databases = mutableListOf<SollelorDatabase>()

    /** A fresh install: its own database, this test's cloud. */
    private fun install(): Pair<SollelorDatabase, SyncRepository> {
        val db = Room.inMemoryDatabaseBuilder(context, SollelorDatabase::class.java).build().also { databases += it }
        return db to SyncRepository(db, context)
    }

    @Before
    fun pointAtCloud() {
        // Set before each test; withTheCloudUnsetCallsFailSoft clears the URL again to run without
        // a cloud.
        System.setProperty("sollelor.cloud.url", url)
        System.setProperty("sollelor.cloud.key", "testkey")
    }

    @After
    fun tearDown() {
        databases.forEach { it.close() }
        // Clears any token the test's sessions left, so the next test starts with none.
        AuthToken.clear(context)
        System.clearProperty("sollelor.cloud.url")
        System.clearProperty("sollelor.cloud.key")
    }

    @Test
    fun administratorSignsInThroughTheCloudAndPullUsersStoresHim() = runBlocking {
        val (_, first) = install()
        val (db, second) = install()
        assertTrue(first.startSession("admin", "Admin#123") is CloudSignIn.Ok)
        // This install never signed in, yet its pullUsers stores the administrator with his role
        // and password hash.
        second.pullUsers()
        val admin = db.userDao().findByUsernameAnyState("admin")!!
        assertEquals(UserRole.ADMINISTRATOR, admin.role)
        // The pulled hash lets this phone check the password without the cloud.
        assertTrue(PasswordHasher.verify("Admin#123", admin.passwordHash))
    }

    @Test
    fun wrongPasswordIsRefused() = runBlocking {
        assertEquals(CloudSignIn.WrongPassword, install().second.startSession("admin", "Admin#124"))
    }

    @Test
    fun studentReachesAnEmptyInstallAndTheNewerEditComesBack() = runBlocking {
        val (a, syncA) = install()
        val (b, syncB) = install()
        assertTrue(syncA.startSession("admin", "Admin#123") is CloudSignIn.Ok)
        a.masterDao().upsertClass(ClassEntity(name = "XI Science"))
        val cls = a.masterDao().observeClasses().first().single()
        // updatedAt 1000 is older than the 2000 that B's edit carries later, and that order
        // decides which copy wins.
        a.studentDao().insert(StudentEntity(studentName = "Asha Rao", admissionNo = "A-17", classId = cls.id, updatedAt = 1_000))
        assertTrue(syncA.syncAll().success)
        // After a successful sync no local change is left waiting.
        assertEquals(0, syncA.pendingChanges())

        syncB.pullAll()
        val onB = b.studentDao().findByAdmissionNo("A-17")!!
        assertEquals("Asha Rao", onB.studentName)
        // The student's class comes along, so onB.classId points at a class named XI Science on B.
        assertEquals("XI Science", b.masterDao().observeClasses().first().single { it.id == onB.classId }.name)

        // B's later edit wins over A's older copy, both in the cloud and back on A.
        b.studentDao().update(onB.copy(rollNo = "12", updatedAt = 2_000))
        assertTrue(syncB.syncAll().success)
        syncA.pullAll()
        assertEquals("12", a.studentDao().findByAdmissionNo("A-17")!!.rollNo)
    }

    @Test
    fun withTheCloudUnsetCallsFailSoft() = runBlocking {
        // Only the URL is cleared; the key stays set.
        System.clearProperty("sollelor.cloud.url")
        val (db, sync) = install()
        // With no URL, syncAll reports failure, the pull and refresh calls return without
        // throwing, uploadJpeg gives null and deleteInCloud false.
        assertFalse(sync.syncAll().success)
        sync.pullAll()
        sync.refreshStaffMessages()
        assertEquals(0, sync.pendingChanges())
        assertNull(sync.uploadJpeg("a.jpg", ByteArray(3)))
        assertFalse(sync.deleteInCloud("students", "x"))
        // A message is kept on the phone for the next sync.
        assertFalse(sync.sendStaffMessage(StaffMessageEntity(body = "Meeting at 3")))
        assertEquals(1, db.staffCommsDao().messagesForSync().size)
        // startSession is the one call that throws, an IOException, instead of failing soft.
        assertTrue(runCatching { sync.startSession("admin", "Admin#123") }.exceptionOrNull() is IOException)
    }

    @Test
    fun passwordResetRequestReachesTheCloud() = runBlocking {
        // Called on a fresh install with no session; the username "Admin" is stored in lowercase
        // as row_id "admin".
        install().second.requestPasswordReset("Admin", "lost my phone")
        // Reads the cloud's data file directly: a reset request is a delete_requests row whose
        // table_name is "password_reset".
        val rows = JSONObject(data.readText()).getJSONObject("tables").getJSONArray("delete_requests")
        val row = (0 until rows.length()).map { rows.getJSONObject(it) }.single { it.optString("table_name") == "password_reset" }
        assertEquals("admin", row.getString("row_id"))
        assertEquals("PENDING", row.getString("status"))
        assertEquals("lost my phone", row.getString("reason"))
    }
}
