/*
 * Keeps the form in one StateFlow and does the whole change inside save. It runs local checks
 * first, then confirms the current password with a full login and hashes the new one off the main
 * thread. It then writes the user row, logs the action, and reports success before starting a
 * sync.
 */
package com.sollelor.juniorcollege.ui.screens.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.dao.UserDao
import com.sollelor.juniorcollege.data.repository.AuthRepository
import com.sollelor.juniorcollege.data.repository.LoginResult
import com.sollelor.juniorcollege.data.repository.SyncRepository
import com.sollelor.juniorcollege.util.PasswordHasher
import com.sollelor.juniorcollege.util.PasswordRules
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Changes the signed-in user's own password. The new hash is flagged for upload, so the next sync
 * carries it to the cloud and every other phone; the temporary-password mark is cleared.
 */
class ChangePasswordViewModel(
    private val authRepository: AuthRepository,
    private val userDao: UserDao,
    private val syncRepository: SyncRepository,
    private val userId: Long?,
) : ViewModel() {

    private val _state = MutableStateFlow(ChangePasswordUiState())
    val state: StateFlow<ChangePasswordUiState> = _state

    fun onCurrentChange(v: String) = _state.update { it.copy(currentPassword = v, error = null) }
    fun onNewChange(v: String) = _state.update { it.copy(newPassword = v, error = null) }
    fun onConfirmChange(v: String) = _state.update { it.copy(confirmPassword = v, error = null) }

    /**
     * The state is captured before launching, so edits made while the save runs do not change what
     * is checked or stored.
     */
    fun save() {
        val s = _state.value
        viewModelScope.launch {
            val user = userId?.let { authRepository.getUserById(it) }
            // The first matching case wins. For example, new "abc123" with confirm "abc124" gives
            // the mismatch message, and PasswordRules is never consulted.
            val error = when {
                user == null -> "Sign in again first"
                s.newPassword != s.confirmPassword -> "The new passwords don't match"
                s.newPassword == s.currentPassword -> "Choose a password different from the current one"
                else -> PasswordRules.problem(s.newPassword, user.username)
            }
            // Testing user == null again lets Kotlin treat user as non-null below. It adds no new
            // case, because a null user has already set an error.
            if (error != null || user == null) { _state.update { it.copy(error = error) }; return@launch }
            _state.update { it.copy(isSaving = true, error = null) }
            // The current password is checked by a real login as this user. Any result other than
            // Success counts as a wrong password and ends the save.
            if (authRepository.login(user.username, s.currentPassword) !is LoginResult.Success) {
                _state.update { it.copy(isSaving = false, error = "The current password is wrong") }
                return@launch
            }
            // The hash is computed on Dispatchers.Default rather than on the main thread.
            val hash = withContext(Dispatchers.Default) { PasswordHasher.hash(s.newPassword) }
            userDao.update(user.copy(passwordHash = hash, mustChangePassword = false, passwordPendingUpload = true,
                updatedAt = System.currentTimeMillis()))
            // A failed audit log is ignored, so it cannot undo a password change that is already
            // saved.
            runCatching { authRepository.log(user, "CHANGE_PASSWORD", "@${user.username}") }
            // A fresh state clears every typed password. Setting success lets the screen navigate
            // away while the sync below runs.
            _state.update { ChangePasswordUiState(success = true) }
            // The change is saved here; a failed upload is retried by the next sync.
            runCatching { syncRepository.syncAll() }
        }
    }
}
