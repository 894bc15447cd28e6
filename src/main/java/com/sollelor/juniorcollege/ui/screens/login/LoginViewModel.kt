/*
 * Drives the login screen: a private MutableStateFlow holds the typed fields, loading flag, error
 * and signed-in user, and the screen reads it through state. login() tries a cloud sign-in first,
 * falls back to the password this phone knows, and asks the server once more before calling a
 * password wrong. Successful paths go through signedIn, which opens the session and publishes
 * loggedInUser. Wrong passwords go through wrong(), which asks PasswordRules how many tries
 * remain.
 */
package com.sollelor.juniorcollege.ui.screens.login

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.data.repository.AuthRepository
import com.sollelor.juniorcollege.data.repository.CloudSignIn
import com.sollelor.juniorcollege.data.repository.LoginResult
import com.sollelor.juniorcollege.data.repository.SyncRepository
import com.sollelor.juniorcollege.util.PasswordRules
import com.sollelor.juniorcollege.util.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
    private val syncRepository: SyncRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state

    /**
     * Editing either field clears the error, so a stale message does not outlive the input it was
     * about.
     */
    fun onUsernameChange(value: String) = _state.update { it.copy(username = value, error = null) }
    fun onPasswordChange(value: String) = _state.update { it.copy(password = value, error = null) }

    /**
     * audit is null on the plain local path, so no LOGIN entry is written there. A failing log
     * call is swallowed so it cannot block the sign-in. The session is set before loggedInUser is
     * published, so anything reacting to that user already finds the session in place.
     */
    private suspend fun signedIn(user: UserEntity, audit: String?) {
        PasswordRules.signedIn(context, user.username)
        sessionManager.login(user.id, user.fullName, user.role.name, user.signedOutAt)
        if (audit != null) runCatching { authRepository.log(user, "LOGIN", audit) }
        _state.update { it.copy(isLoading = false, loggedInUser = user) }
    }

    /** A wrong-password hit: either a brief lock, or a "tries left" warning before it. */
    private fun wrong(username: String) {
        // left is the number of tries PasswordRules reports as remaining. For example, 2 gives "2
        // tries left", 1 gives "1 try left", 0 gives the lock message, and 3 or more gives the
        // plain message.
        val left = PasswordRules.wrongPassword(context, username)
        val msg = when {
            left == 0 -> "Too many wrong passwords. This username is locked on this phone for 15 minutes."
            left <= 2 -> "Invalid username or password (" +
                "$left ${if (left == 1) "try" else "tries"} left before a 15-minute lock)"
            else      -> "Invalid username or password"
        }
        _state.update { it.copy(isLoading = false, error = msg) }
    }

    fun login() {
        val s = _state.value
        // Blank input is rejected before the lock check or any network call.
        if (s.username.isBlank() || s.password.isBlank()) {
            _state.update { it.copy(error = "Please enter both username and password") }
            return
        }

        // Already too many wrong passwords on this phone? Lock briefly — no guessing,
        // online or offline.
        val locked = PasswordRules.lockedMinutes(context, s.username)
        // A lock stops the attempt before any network call. For example, locked = 1 reads "1
        // minute" and locked = 5 reads "5 minutes".
        if (locked > 0) {
            _state.update { it.copy(error =
                "Too many wrong passwords. Try again in $locked minute${if (locked == 1) "" else "s"}, " +
                "or tap Forgot password.") }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // h is the time limit for the cloud sign-in, 10 seconds.
            val h = 10_000L

            // 1) Try the cloud sign-in first.
            val cloud = withTimeoutOrNull(h) { runCatching { syncRepository.startSession(s.username, s.password) } }?.getOrNull()
            if (cloud is CloudSignIn.Ok) {
                runCatching { withTimeoutOrNull(8_000) { syncRepository.pullUsers() } }
                // After the pull, the locally stored copy of the user is preferred, with the
                // server's copy as the fallback.
                val chosen = authRepository.getUserById(cloud.user.id) ?: cloud.user
                signedIn(chosen, "Signed in")
                return@launch
            }
            // A definite answer from the cloud ends the attempt here, without consulting the local
            // password.
            if (cloud == CloudSignIn.WrongPassword) { wrong(s.username); return@launch }
            if (cloud == CloudSignIn.Disabled) {
                _state.update { it.copy(isLoading = false, error = "This account has been disabled") }
                return@launch
            }
            if (cloud is CloudSignIn.Refused) {
                _state.update { it.copy(isLoading = false, error = cloud.message) }
                return@launch
            }
            // The cloud gave no answer. A pull is best-effort, it must never decide a
            // sign-in on its own.
            runCatching { withTimeoutOrNull(8_000) { syncRepository.pullUsers() } }

            // 2) Check the password this phone knows.
            val local: LoginResult = authRepository.login(s.username, s.password)
            if (local is LoginResult.Success) {
                // The password is remembered for offline use only when the cloud call returned
                // nothing at all.
                if (cloud == null) {
                    syncRepository.rememberOfflineSignIn(s.username, s.password)
                }
                signedIn(local.user, null)
                return@launch
            }

            // Any local result other than success or invalid credentials ends the attempt; only
            // AccountDisabled sets a message.
            if (local != LoginResult.InvalidCredentials) {
                if (local == LoginResult.AccountDisabled) {
                    _state.update { it.copy(isLoading = false, error = "This account has been disabled") }
                }
                return@launch
            }
            // 3) Not matching here. Before refusing, ask the server.
            val online = withTimeoutOrNull(8_000) {
                runCatching { syncRepository.verifyLoginOnline(s.username, s.password) }
            }
            // A timeout and a network failure mean the same thing here: we could not ask.
            // Say "couldn't reach", not "wrong", or the owner retypes a password that was
            // never the problem.
            val unreachable = online == null || online.isFailure

            // Nothing here to check against and no way to ask: retyping the password will
            // not help. Say what actually happened.
            if (unreachable && !authRepository.hasCachedPassword(s.username)) {
                _state.update { it.copy(isLoading = false, error =
                    "Couldn't reach the internet to check your password on this phone. " +
                        "Connect and try again.") }
                return@launch
            }

            // A null user covers two cases: the server did not confirm the credentials, or it was
            // unreachable but a cached password exists. Both count as a wrong password.
            when (val u = online?.getOrNull()) {
                null  -> wrong(s.username)
                else  -> if (!u.isActive) {
                    _state.update { it.copy(isLoading = false, error = "This account has been disabled") }
                } else {
                    // Cache the password the server just confirmed.
                    if (cloud == null) syncRepository.rememberOfflineSignIn(s.username, s.password)
                    signedIn(u, "Signed in (verified online)")
                }
            }
        }
    }

    /** Ask the administrator to reset this username's password. */
    fun forgotPassword(username: String, note: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            // Both a 15-second timeout and an exception produce the "Couldn't send it" message.
            val sent = withTimeoutOrNull(15_000) {
                runCatching { syncRepository.requestPasswordReset(username, note) }
            }
            // onDone is called from the viewModelScope coroutine once the request has finished or
            // timed out.
            onDone(
                if (sent?.isSuccess == true)
                    "Sent. The administrator will give you a new temporary password (usually on WhatsApp)."
                else
                    "Couldn't send it — check the internet and try again, or ask the office."
            )
        }
    }
}
