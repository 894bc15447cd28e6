/*
 * Exercises AuthRepository on an in-memory Room database. Accounts are made with createUser, then
 * login results are checked for a right, wrong or unknown password and for a disabled account. The
 * second test checks the account rules: a taken username, a weak password, an administrator who
 * can't be disabled or deleted, and an admin password reset. JUnit builds a new instance, and so a
 * new database, for each test method, and close() releases it afterwards, so no rows carry over
 * between tests.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.sollelor.juniorcollege.data.local.SollelorDatabase
import com.sollelor.juniorcollege.data.local.entity.UserRole
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Context>(), SollelorDatabase::class.java).build()
    private val auth = AuthRepository(db.userDao(), db.auditLogDao())

    @After fun close() = db.close()

    @Test fun localSignIn_rightWrongDisabled() = runBlocking {
        assertEquals(CreateUserResult.Success, auth.createUser("asha", "Asha Rao", "tulip42x", UserRole.STAFF, true))
        // The leading space in " asha" still signs in, so login is expected to trim the username;
        // the last createUser argument, true, comes back as mustChangePassword on the signed-in
        // user.
        val ok = auth.login(" asha", "tulip42x")
        assertTrue(ok is LoginResult.Success && ok.user.mustChangePassword)
        assertEquals(LoginResult.InvalidCredentials, auth.login("asha", "tulip42y"))
        assertEquals(LoginResult.InvalidCredentials, auth.login("nobody", "tulip42x"))
        // setUserActive reports true for a staff account; the same call on the administrator in
        // the next test reports false.
        assertTrue(auth.setUserActive((ok as LoginResult.Success).user.id, false))
        assertEquals(LoginResult.AccountDisabled, auth.login("asha", "tulip42x"))
        // A disabled account with a wrong password tells nothing about the account.
        assertEquals(LoginResult.InvalidCredentials, auth.login("asha", "tulip42y"))
    }

    @Test fun accountRules_takenWeakOnlyAdminAndReset() = runBlocking {
        auth.createUser("head", "Head", "tulip42x", UserRole.ADMINISTRATOR, true)
        assertEquals(CreateUserResult.UsernameTaken, auth.createUser("head", "Other", "tulip42x", UserRole.STAFF, true))
        // "123456" is refused as too weak, giving an Error result rather than UsernameTaken.
        assertTrue(auth.createUser("ravi", "Ravi", "123456", UserRole.STAFF, true) is CreateUserResult.Error)
        val admin = db.userDao().findByUsername("head")!!
        // The administrator account can be neither disabled nor deleted; both calls return false.
        assertFalse(auth.setUserActive(admin.id, false))
        assertFalse(auth.deleteUser(admin.id))
        // The reset replaces the hash: the new password signs in and the old one is refused from
        // then on.
        assertTrue(auth.resetPasswordAsAdmin("head", "maple77q").isSuccess)
        assertTrue(auth.login("head", "maple77q") is LoginResult.Success)
        assertEquals(LoginResult.InvalidCredentials, auth.login("head", "tulip42x"))
        // An unknown username makes the reset report failure.
        assertFalse(auth.resetPasswordAsAdmin("ghost", "maple77q").isSuccess)
    }
}
