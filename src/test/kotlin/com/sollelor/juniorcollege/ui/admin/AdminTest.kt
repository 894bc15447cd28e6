/*
 * Drives the app's screens on Robolectric through the helpers AppTest provides, then checks the
 * database, app lock or backups behind each screen. The tests cover master settings, new logins
 * with temporary passwords, changing one's own password, promotion, the activity log, the app lock
 * PIN, backup and restore, allowed and refused deep-link routes, and the forced password change
 * that survives a restart. Rows a test needs are written straight through app.database inside
 * runBlocking before start(), so the screens open on them.
 */
package com.sollelor.juniorcollege.ui.admin

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.MainActivity
import com.sollelor.juniorcollege.data.local.SollelorDatabase
import com.sollelor.juniorcollege.data.local.entity.AuditLogEntity
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.data.local.entity.UserRole
import com.sollelor.juniorcollege.util.PasswordHasher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Administration, account, backup, security and deep links, with the cloud unset. */
@RunWith(RobolectricTestRunner::class)
class AdminTest : AppTest() {

    /**
     * Reads the current classes from the DAO flow, blocking the test thread.
     */
    private fun classes() = runBlocking { app.database.masterDao().observeClasses().first() }
    /**
     * Looks up a login by username, or null if there is none.
     */
    private fun user(name: String) = runBlocking { app.database.userDao().findByUsernameAnyState(name) }

    @Test fun masterSettingsAddsAClassAndRefusesARepeatedOne() {
        signedIn()
        start()
        open("Master Settings")
        // The fourth clickable node with the text Add is taken as the classes' Add button, so the
        // index depends on the screen's layout.
        val addClass = { ui.onAllNodes(hasText("Add") and hasClickAction())[3].performClick(); ui.waitForIdle() }
        type("Add to classes", "XI Arts")
        addClass()
        see("Added XI Arts")
        // The section header counts 1 class.
        see("Classes (1)")
        // The same name in other letters is refused.
        type("Add to classes", "xi arts ")
        addClass()
        // A fixed pause gives the refused add time to finish before the table is read, which still
        // holds only "XI Arts".
        runBlocking { delay(500) }
        assertEquals(listOf("XI Arts"), classes().map { it.name })
    }

    @Test fun aNewLoginIsStoredWithATemporaryPasswordAndATakenOrWeakOneRefused() {
        signedIn()
        start()
        open("Staff & Logins")
        tapIcon("Add login")
        type("Full name", "Kiran Das")
        // The username "asha" already exists after signedIn(), so Create is refused.
        type("Username", "asha")
        tap("Create")
        see("@asha is already taken")
        retype("Username", "kiran")
        // Next a weak temporary password is refused, before a valid one creates the login and
        // shows its slip.
        retype("Temporary password", "123456")
        tap("Create")
        see("That password is too easy to guess — choose another")
        retype("Temporary password", "Kd#40721")
        tap("Create")
        see("Send the login")
        tap("Done")
        see("Kiran Das")
        val kiran = user("kiran")!!
        assertEquals(UserRole.STAFF, kiran.role)
        // A new login is STAFF, must change its password, and stores a hash of the temporary
        // password.
        assertTrue(kiran.mustChangePassword && PasswordHasher.verify("Kd#40721", kiran.passwordHash))
    }

    @Test fun aForgottenPasswordGetsATemporaryOneAndItsLoginSlip() {
        signedIn()
        runBlocking {
            app.database.userDao().upsert(UserEntity(username = "kiran", passwordHash = PasswordHasher.hash("Kd#40721"),
                role = UserRole.STAFF, fullName = "Kiran Das"))
            // A pending reset request is a delete request row with tableName "password_reset" and
            // the username as rowId; the signed-in screen shows it as a card.
            app.database.deleteRequestDao().upsert(DeleteRequestEntity(tableName = "password_reset", rowId = "kiran", label = "kiran"))
        }
        start()
        see("@kiran forgot their password")
        tap("Set password")
        tap("Reset & prepare login")
        // Closing the only request empties the card; the slip with the new password still shows.
        see("Send the login")
        // After the reset, kiran still has to choose their own password.
        assertTrue(user("kiran")!!.mustChangePassword)
    }

    @Test fun changePasswordRefusesAWeakOrMismatchedOneThenSaves() {
        signedIn()
        start()
        drawer("Settings & Help", "Change Password")
        // The current password is "Secret#1", the one asha has after signedIn().
        type("Current password", "Secret#1")
        type("New password (at least 6 characters)", "123456")
        type("New password again", "123456")
        // The checks run in this order: strength, then matching, then the current password; each
        // retype fixes one to reach the next message.
        tap("Save password")
        see("That password is too easy to guess — choose another")
        retype("New password (at least 6 characters)", "Lotus#77")
        tap("Save password")
        see("The new passwords don't match")
        retype("New password again", "Lotus#77")
        retype("Current password", "Secret#9")
        tap("Save password")
        see("The current password is wrong")
        retype("Current password", "Secret#1")
        tap("Save password")
        // A successful save goes back to the screen with Find a student.
        see("Find a student")
        val asha = user("asha")!!
        // The new hash is stored and the login is flagged passwordPendingUpload.
        assertTrue(PasswordHasher.verify("Lotus#77", asha.passwordHash) && asha.passwordPendingUpload)
    }

    @Test fun promotionMovesOnlyTheActiveStudentsOfTheClass() {
        signedIn()
        val (xi, xii) = runBlocking {
            val dao = app.database.masterDao()
            dao.upsertClass(ClassEntity(name = "XI Science"))
            dao.upsertClass(ClassEntity(name = "XII Science"))
            val c = dao.observeClasses().first()
            c.single { it.name == "XI Science" }.id to c.single { it.name == "XII Science" }.id
        }
        runBlocking {
            app.database.studentDao().insert(StudentEntity(studentName = "Asha Rao", admissionNo = "A-1", classId = xi))
            app.database.studentDao().insert(StudentEntity(studentName = "Old Boy", admissionNo = "A-2", classId = xi,
                status = StudentStatus.PASSED_OUT))
        }
        start()
        open("Promote / Rollover")
        pick("From class", "XI Science")
        // Only Asha counts; the PASSED_OUT student of the same class is left out.
        see("1 active student(s) will move")
        pick("To class", "XI Science")
        // The same class as source and target leaves Promote disabled.
        node(hasText("Promote") and hasClickAction()).assertIsNotEnabled()
        pick("To class", "XII Science")
        tap("Promote")
        tap("Yes")
        see("Promoted 1 student(s)")
        val dao = app.database.studentDao()
        assertEquals(xii, runBlocking { dao.findByAdmissionNo("A-1") }!!.classId)
        // The passed-out student stays in XI Science.
        assertEquals(xi, runBlocking { dao.findByAdmissionNo("A-2") }!!.classId)
    }

    @Test fun theActivityLogListsEntriesAndFiltersByPerson() {
        signedIn()
        runBlocking {
            val log = app.database.auditLogDao()
            log.insert(AuditLogEntity(userName = "Asha Rao", action = "CREATE_USER"))
            log.insert(AuditLogEntity(userName = "Ravi Sahu", action = "PROMOTE"))
        }
        start()
        drawer("Admin", "Activity Log")
        see("Created a login")
        see("Promoted students")
        // Tapping a name filters the log to that person; waitUntil polls until the other person's
        // entry has gone.
        tap("Ravi Sahu")
        ui.waitUntil(5_000) { ui.onAllNodes(hasText("Created a login")).fetchSemanticsNodes().isEmpty() }
        see("Promoted students")
    }

    @Test fun appLockStoresThePinOnlyWhenBothMatchAndTheRelockTime() {
        signedIn()
        start()
        drawer("Settings & Help", "App Lock")
        type("New PIN", "1234")
        type("Confirm PIN", "1243")
        tap("Set PIN")
        see("PINs don't match")
        // Mismatched PINs store nothing.
        assertFalse(app.appLock.isSet)
        retype("Confirm PIN", "1234")
        tap("Set PIN")
        see("PIN set")
        // The 2m choice sets the relock time to 120 seconds.
        tap("2m")
        assertTrue(app.appLock.isSet && app.appLock.verify("1234") && !app.appLock.verify("4321"))
        assertEquals(120, app.appLock.timeoutSeconds)
    }

    @Test fun aBackupIsCreatedAndRestoringItBringsBackItsData() {
        signedIn()
        runBlocking { app.database.masterDao().upsertClass(ClassEntity(name = "XI Science")) }
        start()
        open("Backup & Sync")
        tap("Back up now")
        see("Backup created")
        // The repository lists exactly one backup, the one just made.
        val backup = app.backupRepository.listBackups().single()
        seeInList(backup.file.name)
        // A class added after the backup, which the restore is expected to drop.
        runBlocking { app.database.masterDao().upsertClass(ClassEntity(name = "XII Arts")) }
        node(hasContentDescription("Restore") and hasClickAction()).performClick()
        // The wait idles the main looper on each poll so the toast can post, and ends when its
        // text names the restored file.
        ui.waitUntil(10_000) {
            ShadowLooper.idleMainLooper()
            ShadowToast.getTextOfLatestToast()?.startsWith("Restored ${backup.file.name}") == true
        }
        // The restored file is what the app opens next.
        SollelorDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // With the cached instance cleared, getInstance opens the database again, which now holds
        // only XI Science.
        val restored = runBlocking { SollelorDatabase.getInstance(app).masterDao().observeClasses().first() }
        assertEquals(listOf("XI Science"), restored.map { it.name })
    }

    /**
     * MainActivity receives the route in the "open_route" extra.
     */
    private fun link(route: String) = Intent(app, MainActivity::class.java).putExtra("open_route", route)

    @Test fun aDeepLinkToBackupOpensItOnceSignedIn() {
        signedIn()
        start(link("backup"))
        // "backup" is an allowed route, so the Backup & Sync screen opens with its Sync now
        // button.
        see("Sync now")
    }

    @Test fun aDeepLinkOutsideTheAllowedRoutesIsIgnored() {
        signedIn()
        // "user_management" is refused: the app stays on the start screen, and that screen's Add
        // login icon never shows.
        start(link("user_management"))
        see("Find a student")
        ui.waitForIdle()
        assertEquals(0, ui.onAllNodes(hasContentDescription("Add login")).fetchSemanticsNodes().size)
    }

    @Test fun aTemporaryPasswordForcesAChangeBeforeTheDashboardAlsoAfterARestart() {
        // No signedIn(): kiran signs in through the form, with mustChangePassword set.
        runBlocking {
            app.database.userDao().upsert(UserEntity(username = "kiran", passwordHash = PasswordHasher.hash("Kd#40721"),
                role = UserRole.STAFF, fullName = "Kiran Das", mustChangePassword = true))
        }
        start()
        type("Username", "kiran")
        type("Password", "Kd#40721")
        tap("Sign in")
        see("Choose your own password")
        // After the restart the forced change screen comes back, so the demand is kept across
        // restarts.
        restart()
        see("Choose your own password")
        // Here the first field asks for the temporary password rather than the current one.
        type("Temporary password", "Kd#40721")
        type("New password (at least 6 characters)", "Hill#2026")
        type("New password again", "Hill#2026")
        tap("Save password")
        // The wait idles the main looper and polls the database for up to 20 seconds until the
        // flag is cleared and the new hash matches.
        ui.waitUntil(20_000) {
            ShadowLooper.idleMainLooper()
            user("kiran")!!.let { !it.mustChangePassword && PasswordHasher.verify("Hill#2026", it.passwordHash) }
        }
        see("Dashboard")
    }
}
