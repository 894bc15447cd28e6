/*
 * Drives the app's screens against a CloudStandIn started once for the whole class. Each test
 * points the app at it through system properties, and afterwards clears them and the stored token.
 * rows() reads a table straight from the cloud's JSON data file, so a test can check what a screen
 * sent. The tests cover a first sign-in on a fresh install, a refused password with the lock
 * warning, an offline sign-in with a remembered hash, a password reset request, Sync now sending
 * classes and a saved crash report, a sign-out set in the cloud that ends the session, and a
 * problem report from Help.
 */
package com.sollelor.juniorcollege.ui.admin

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.CloudStandIn
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.util.AuthToken
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.RobolectricTestRunner

/** Sign-in, password reset, Sync now and problem reports against the cloud stand-in (stubs/cloud_stub.py). */
@RunWith(RobolectricTestRunner::class)
class CloudSignInTest : AppTest() {

    companion object {
        private lateinit var cloud: CloudStandIn
        private val data get() = cloud.data
        private val url get() = cloud.url

        @BeforeClass @JvmStatic
        fun startCloud() { cloud = CloudStandIn() }

        @AfterClass @JvmStatic
        fun stopCloud() = cloud.stop()

        /** The rows the cloud holds in [table]. */
        fun rows(table: String): List<JSONObject> {
            // A table the cloud has never written is missing from "tables"; optJSONArray then
            // gives null and an empty list is returned.
            val t = JSONObject(data.readText()).getJSONObject("tables").optJSONArray(table) ?: JSONArray()
            return (0 until t.length()).map { t.getJSONObject(it) }
        }
    }

    @Before fun pointAtCloud() {
        System.setProperty("sollelor.cloud.url", url)
        System.setProperty("sollelor.cloud.key", "testkey")
    }

    @After fun unsetCloud() {
        AuthToken.clear(app)
        System.clearProperty("sollelor.cloud.url")
        System.clearProperty("sollelor.cloud.key")
    }

    private fun signIn(username: String, password: String) {
        type("Username", username)
        type("Password", password)
        tap("Sign in")
    }

    /**
     * Replaces the whole text of the editable field that hasText matches by its label.
     */
    private fun retype(label: String, text: String) = node(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    /** The administrator signed in through the cloud, as a previous sign-in on this phone leaves him. */
    private fun cloudSession() = runBlocking {
        // Leaves the state a previous cloud sign-in leaves: a cloud session, the pulled users, and
        // a local session for the pulled administrator.
        app.syncRepository.startSession("admin", "Admin#123")
        app.syncRepository.pullUsers()
        val admin = app.database.userDao().findByUsername("admin")!!
        app.sessionManager.login(admin.id, admin.fullName, admin.role.name, 0)
    }

    @Test fun theFirstAdministratorSignsInThroughTheCloudOnAFreshInstall() {
        start()
        signIn("admin", "Admin#123")
        see("Find a student")
        val admin = runBlocking { app.database.userDao().findByUsername("admin") }!!
        // A cloud sign-in stores the administrator locally with a remoteId, and the session holds
        // his local id.
        assertNotNull(admin.remoteId)
        assertEquals(admin.id, runBlocking { app.sessionManager.userId.first() })
    }

    @Test fun aWrongPasswordIsRefusedAndWarnsOfTheLock() {
        start()
        signIn("admin", "Admin#124")
        see("Invalid username or password")
        // After three failures in all, the message reads 2 tries left before a 15-minute lock.
        repeat(2) { tap("Sign in"); see("Invalid username or password", substring = true) }
        see("Invalid username or password (2 tries left before a 15-minute lock)")
        // No session is stored after the failures.
        assertEquals(null, runBlocking { app.sessionManager.userId.first() })
    }

    @Test fun withTheCloudUnsetTheRememberedPasswordSignsInOffline() {
        runBlocking {
            // The users are pulled while the cloud can be reached, so the administrator's hash is
            // on the phone; the token and URL are then cleared to go offline.
            app.syncRepository.startSession("admin", "Admin#123")
            app.syncRepository.pullUsers()
        }
        AuthToken.clear(app)
        System.clearProperty("sollelor.cloud.url")
        start()
        // A name this phone has never seen can't be checked without the cloud.
        signIn("kiran", "Kiran#123")
        see("Couldn't reach the internet to check your password on this phone. Connect and try again.")
        retype("Username", "admin")
        // "Admin#12" is checked offline against the stored hash and refused with the usual
        // message.
        retype("Password", "Admin#12")
        tap("Sign in")
        see("Invalid username or password")
        retype("Password", "Admin#123")
        tap("Sign in")
        see("Find a student")
    }

    @Test fun aPasswordResetRequestReachesTheCloud() {
        start()
        tap("Forgot password")
        // "Admin" is stored in lowercase as row_id "admin".
        type("Your username", "Admin")
        type("Note (optional)", "lost my phone")
        tap("Send")
        see("Sent. The administrator will give you a new temporary password (usually on WhatsApp).")
        val row = rows("delete_requests").single { it.optString("table_name") == "password_reset" }
        assertEquals("admin", row.getString("row_id"))
        assertEquals("lost my phone", row.getString("reason"))
    }

    @Test fun syncNowSendsThisPhonesClassesToTheCloud() {
        cloudSession()
        // A class added locally once the session exists, for Sync now to send.
        runBlocking { app.database.masterDao().upsertClass(ClassEntity(name = "XI Commerce")) }
        start()
        drawer("Settings & Help", "Backup & Sync")
        tap("Sync now")
        see("Sync done:", substring = true)
        assertEquals(1, rows("college_classes").count { it.optString("name") == "XI Commerce" })
    }

    @Test fun aSavedCrashReportReachesTheCloudWithTheNextSync() {
        // Its first line becomes the report's title, the body ends with the exception, and the
        // file is deleted once sent.
        val report = File(app.filesDir, "crash_to_send.txt").apply { writeText("College App 1.0\nThread: main\n\njava.lang.IllegalStateException: boom") }
        cloudSession()
        start()
        drawer("Settings & Help", "Backup & Sync")
        tap("Sync now")
        see("Sync done:", substring = true)
        val row = rows("problem_reports").single { it.optString("kind") == "CRASH" }
        assertEquals("College App 1.0", row.getString("title"))
        assertTrue(row.getString("body").endsWith("IllegalStateException: boom"))
        assertFalse(report.exists())
    }

    @Test fun aSignOutSetInTheCloudAfterHisSignInEndsHisSessionAtTheNextSync() {
        cloudSession()
        start()
        drawer("Settings & Help", "Backup & Sync")
        val admin = runBlocking { app.database.userDao().findByUsername("admin")!! }
        // One millisecond after now, so the cloud's sign-out time is later than the session's
        // sign-in.
        val later = System.currentTimeMillis() + 1
        // Patches the user row straight through the cloud's REST path with the key and the stored
        // token, outside the app.
        OkHttpClient().newCall(Request.Builder().url("$url/rest/v1/users?id=eq.${admin.remoteId}")
            .header("apikey", "testkey").header("Authorization", "Bearer ${AuthToken.get(app)}")
            .patch(JSONObject().put("signed_out_at", later).put("updated_at", later).toString().toRequestBody()).build()).execute().close()
        // The next sync meets the later signed_out_at and signs the phone out, back to the sign-in
        // screen with Forgot password.
        tap("Sync now")
        see("Forgot password")
    }

    @Test fun aProblemReportFromHelpReachesTheCloud() {
        cloudSession()
        start()
        open("Help & About")
        type("Describe the problem", "The fee receipt shows the wrong date")
        tap("Submit report")
        see("Sent to the office. Thank you!")
        // The report reaches problem_reports with the typed text in its body.
        assertEquals(1, rows("problem_reports").count { it.optString("body").contains("wrong date") })
    }
}
