/*
 * Checks what a fresh start of MainActivity shows for each kind of stored state. With no session
 * it shows sign-in, and with a stored session it shows the dashboard. A later sign-out time on the
 * user ends the session. A non-administrator's drawer is limited to his modules. A set PIN locks
 * the app until the right one is typed. Each test builds its state with AppTest's helpers before
 * start().
 */
package com.sollelor.juniorcollege

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.sollelor.juniorcollege.data.local.entity.UserRole
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test fun withNoSessionTheSignInScreenShows() {
        start()
        see("Forgot password")
        see("Username")
    }

    @Test fun aStoredSessionOpensTheDashboard() {
        signedIn()
        start()
        see("Dashboard")
        see("Find a student")
    }

    @Test fun theAdministratorsSignOutEndsAnOlderSession() {
        val user = signedIn()
        start()
        see("Find a student")
        // signedOutAt is moved a minute past now, so it lies after the session signedIn began. The
        // running app must notice the change, return to sign-in and clear the stored user id.
        runBlocking { app.database.userDao().update(user.copy(signedOutAt = System.currentTimeMillis() + 60_000)) }
        see("Forgot password")
        assertNull(runBlocking { app.sessionManager.userId.first() })
    }

    @Test fun aNonAdministratorsDrawerShowsOnlyHisModules() {
        // Any role other than administrator will do here. The modules string "notices" should
        // expose only the Notices & Messages group, so admin-only entries must be absent.
        signedIn(UserRole.values().first { it != UserRole.ADMINISTRATOR }, modules = "notices")
        start()
        see("Dashboard")
        tapIcon("Menu")
        tapIcon("Open Notices & Messages")
        see("Notice Board")
        assertEquals(0, ui.onAllNodes(hasText("Master Settings")).fetchSemanticsNodes().size)
        assertEquals(0, ui.onAllNodes(hasText("Open Admin")).fetchSemanticsNodes().size)
    }

    @Test fun withAPinSetTheAppOpensLockedUntilTheRightPinIsGiven() {
        signedIn()
        app.appLock.setPin("2468")
        start()
        see("App locked")
        type("PIN", "1357")
        tap("Unlock")
        see("Wrong PIN")
        // Replacement instead of type(), because performTextInput would append to the wrong PIN
        // still in the field.
        node(hasSetTextAction() and hasText("PIN")).performTextReplacement("2468")
        tap("Unlock")
        // Waits for the lock screen to vanish before looking for the dashboard, so a stale "App
        // locked" node cannot hide a failed unlock.
        ui.waitUntil(10_000) { ui.onAllNodes(hasText("App locked")).fetchSemanticsNodes().isEmpty() }
        see("Find a student")
    }
}
