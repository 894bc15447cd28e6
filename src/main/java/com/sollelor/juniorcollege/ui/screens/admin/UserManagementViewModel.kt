package com.sollelor.juniorcollege.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.data.local.entity.UserRole
import com.sollelor.juniorcollege.data.repository.AuditRepository
import com.sollelor.juniorcollege.data.repository.AuthRepository
import com.sollelor.juniorcollege.data.repository.CreateUserResult
import com.sollelor.juniorcollege.data.repository.StaffRepository
import com.sollelor.juniorcollege.ui.components.LoginSlip
import com.sollelor.juniorcollege.util.Modules
import com.sollelor.juniorcollege.util.PasswordRules
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * User administration. Every successful change is recorded in the audit log
 * under the acting admin's identity.
 */
class UserManagementViewModel(
    private val authRepository: AuthRepository,
    private val auditRepository: AuditRepository,
    private val staffRepository: StaffRepository,
    private val actorId: Long?,
    private val actorName: String,
) : ViewModel() {

    /**
     * Starts as an empty list until the first emission. WhileSubscribed(5_000) keeps the upstream
     * running for 5 s after the last collector leaves, so a quick resubscribe (such as a rotation)
     * reuses it.
     */
    val users: StateFlow<List<UserEntity>> = authRepository.observeUsers()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Records [action] with [details] for the acting admin. */
    suspend fun audit(action: String, details: String) {
        auditRepository.record(actorId, actorName, action, details)
    }

    /** Creates a user and, when [link] is given, links that staff record to the new username —
     *  shared by the single-staff dialog and the bulk flow. Null on success, else a message for the form. */
    suspend fun create(username: String, name: String, password: String,
                       isAdmin: Boolean, link: StaffEntity?): String? {
        // A false isAdmin always gives STAFF; no other role can be created here.
        val role = if (isAdmin) UserRole.ADMINISTRATOR else UserRole.STAFF
        when (val result = authRepository.createUser(username, name, password, role, true)) {
            is CreateUserResult.Success -> {
                // Log the username and role, never the password.
                audit("CREATE_USER", "username: ${username.trim()}, role: ${role.name}")
                // Linking runs only after the user exists, so a failed create leaves the staff
                // record untouched. The record is saved with its own fields unchanged except the
                // trimmed username.
                link?.let { s ->
                    staffRepository.save(s, s.name, s.designation, s.phone, s.subjects, s.dateOfJoining,
                        s.isActive, s.classes, username.trim())
                }
                return null
            }
            is CreateUserResult.UsernameTaken -> return "@${username.trim()} is already taken"
            is CreateUserResult.Error -> return result.message
        }
    }

    /** Add one user for a staff member (or a standalone admin when [staff] is null). */
    fun addUser(username: String, fullName: String, password: String, admin: Boolean,
                staff: StaffEntity?, onDone: (error: String?) -> Unit) {
        viewModelScope.launch {
            onDone(create(username, fullName, password, admin, staff))
        }
    }

    /**
     * Add logins for many staff at once. Each gets the picked username and a generated
     * temporary password; success rows come back as printable [LoginSlip]s, failures as
     * readable reasons.
     */
    fun addMany(picks: List<Pair<StaffEntity, String>>,
                onDone: (slips: List<LoginSlip>, failures: List<String>) -> Unit) {
        viewModelScope.launch {
            val slips = mutableListOf<LoginSlip>()
            val failures = mutableListOf<String>()
            // Picks run one after another; a failure is collected and the loop moves on, so slips
            // and failures keep pick order.
            for ((staff, username) in picks) {
                // Each pick gets its own temporary password. The slip is the only place it is
                // returned, since the audit entry never holds it.
                val temp = PasswordRules.temporary()
                val error = create(username, staff.name, temp, isAdmin = false, link = staff)
                if (error == null) {
                    slips += LoginSlip(staff.name, username.trim(), temp, staff.phone)
                } else {
                    failures += "${staff.name}: $error"
                }
            }
            // Called once, after every pick; an empty list gives two empty lists.
            onDone(slips, failures)
        }
    }

    fun resetPassword(userId: Long, newPassword: String, onDone: (error: String?) -> Unit) {
        viewModelScope.launch {
            val error = authRepository.adminResetPassword(userId, newPassword)
            // Audited only on success, and by user id, never the new password.
            if (error == null) audit("RESET_PASSWORD", "user id: $userId")
            onDone(error)
        }
    }

    /**
     * Signs the user out on every device; other devices pick it up at their next sync,
     * so the message says "as soon as each one syncs".
     */
    fun signOutEverywhere(user: UserEntity, onDone: (message: String) -> Unit) {
        viewModelScope.launch {
            val ok = authRepository.signOutEverywhere(user.id)
            if (ok) audit("SIGN_OUT_EVERYWHERE", "@${user.username}")
            onDone(
                if (ok) "${user.fullName} will be signed out on every phone and browser " +
                        "(as soon as each one syncs)" else "Couldn't do it"
            )
        }
    }

    /** Enable / disable a user, folding the boolean into the audit action it records.
     *  [onDone] is only called when the change is refused. */
    fun setActive(userId: Long, active: Boolean, onDone: (error: String?) -> Unit) {
        viewModelScope.launch {
            val ok = authRepository.setUserActive(userId, active)
            if (ok) audit(if (active) "ENABLE_USER" else "DISABLE_USER", "user id: $userId")
            // onDone runs only when the change is refused, so a successful enable or disable never
            // calls back; callers must not wait on it.
            if (!ok) onDone("Can't disable the only administrator")
        }
    }

    /** Sets which modules the user may open. */
    fun setModules(user: UserEntity, modules: Set<String>, onDone: (message: String) -> Unit) {
        viewModelScope.launch {
            val text = Modules.join(modules)
            val ok = authRepository.setModules(user.id, text)
            // A blank joined text means no modules, so the audit records "none" instead of an
            // empty list.
            if (ok) audit("SET_MODULES",
                "@${user.username}: ${if (text.isBlank()) "none" else modules.joinToString(", ") { Modules.label(it) }}")
            onDone(if (ok) "Saved — ${user.fullName} gets it after a sync" else "Couldn't save")
        }
    }

    /** Delete a user. The repository refuses the only administrator. */
    fun deleteUser(userId: Long, onDone: (message: String) -> Unit) {
        viewModelScope.launch {
            val ok = authRepository.deleteUser(userId)
            if (ok) audit("DELETE_USER", "user id: $userId")
            onDone(if (ok) "User deleted" else "Can't delete the only administrator")
        }
    }
}
