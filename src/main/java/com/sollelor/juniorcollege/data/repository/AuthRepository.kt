package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.AuditLogDao
import com.sollelor.juniorcollege.data.local.dao.UserDao
import com.sollelor.juniorcollege.data.local.entity.AuditLogEntity
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.data.local.entity.UserRole
import com.sollelor.juniorcollege.util.PasswordHasher
import com.sollelor.juniorcollege.util.PasswordRules
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Local accounts: the sign-in this phone can check on its own (against the stored password
 * hash) and the administrator's user management. Accounts come from the cloud; a password set
 * here is flagged passwordPendingUpload for the next sync.
 */
class AuthRepository(
    private val userDao: UserDao,
    private val auditLogDao: AuditLogDao,
) {

    /** Outcome of [resetPasswordAsAdmin]; [error] is null on success. */
    class AdminReset(val error: String?) {
        val isSuccess: Boolean get() = error == null
    }

    /** A wrong password and an unknown username look the same; a blocked account is told apart. */
    suspend fun login(username: String, password: String): LoginResult {
        val user = userDao.findByUsernameAnyState(username.trim()) ?: return LoginResult.InvalidCredentials
        val ok = withContext(Dispatchers.Default) { PasswordHasher.verify(password, user.passwordHash) }
        return when {
            !ok -> LoginResult.InvalidCredentials
            !user.isActive -> LoginResult.AccountDisabled
            else -> LoginResult.Success(user)
        }
    }

    suspend fun getUserById(id: Long): UserEntity? = userDao.findById(id)

    /** True when this phone holds a password hash to check [username] against. */
    suspend fun hasCachedPassword(username: String): Boolean =
        userDao.findByUsernameAnyState(username.trim())?.passwordHash?.isNotBlank() == true

    /** Audit entry in [user]'s own name. */
    suspend fun log(user: UserEntity, action: String, details: String) {
        auditLogDao.insert(AuditLogEntity(userId = user.id, userName = user.fullName, action = action, details = details))
    }

    fun observeUsers(): Flow<List<UserEntity>> = userDao.observeAll()

    /** The password given here is temporary: the new user must change it at sign-in. */
    suspend fun createUser(
        username: String,
        fullName: String,
        password: String,
        role: UserRole,
        isActive: Boolean,
    ): CreateUserResult {
        val name = username.trim()
        if (name.isBlank()) return CreateUserResult.Error("Enter a username")
        if (fullName.isBlank()) return CreateUserResult.Error("Enter the person's name")
        if (userDao.findByUsernameAnyState(name) != null) return CreateUserResult.UsernameTaken
        PasswordRules.problem(password, name)?.let { return CreateUserResult.Error(it) }
        val hash = withContext(Dispatchers.Default) { PasswordHasher.hash(password) }
        userDao.upsert(
            UserEntity(
                username = name,
                passwordHash = hash,
                role = role,
                fullName = fullName.trim(),
                isActive = isActive,
                mustChangePassword = true,
                passwordPendingUpload = true,
            ),
        )
        return CreateUserResult.Success
    }

    /** Sets a temporary password; null on success, else a message for the form. */
    suspend fun adminResetPassword(userId: Long, newPassword: String): String? {
        val user = userDao.findById(userId) ?: return "No such user"
        PasswordRules.problem(newPassword, user.username)?.let { return it }
        val hash = withContext(Dispatchers.Default) { PasswordHasher.hash(newPassword) }
        userDao.update(
            user.copy(
                passwordHash = hash,
                mustChangePassword = true,
                passwordPendingUpload = true,
                updatedAt = System.currentTimeMillis(),
            ),
        )
        return null
    }

    /** [adminResetPassword] for a username (a "forgot password" request names the username). */
    suspend fun resetPasswordAsAdmin(username: String, password: String): AdminReset {
        val user = userDao.findByUsernameAnyState(username.trim())
            ?: return AdminReset("No user @${username.trim()} on this phone — sync first")
        return AdminReset(adminResetPassword(user.id, password))
    }

    /** Sessions that began before signedOutAt end as soon as each device sees the change. */
    suspend fun signOutEverywhere(userId: Long): Boolean {
        val user = userDao.findById(userId) ?: return false
        val now = System.currentTimeMillis()
        userDao.update(user.copy(signedOutAt = now, updatedAt = now))
        return true
    }

    /** False when the change would leave no active administrator. */
    suspend fun setUserActive(userId: Long, active: Boolean): Boolean {
        val user = userDao.findById(userId) ?: return false
        if (!active && isOnlyAdmin(user)) return false
        userDao.update(user.copy(isActive = active, updatedAt = System.currentTimeMillis()))
        return true
    }

    suspend fun setModules(userId: Long, modules: String): Boolean {
        val user = userDao.findById(userId) ?: return false
        userDao.update(user.copy(modules = modules, updatedAt = System.currentTimeMillis()))
        return true
    }

    /** False for the only active administrator. */
    suspend fun deleteUser(userId: Long): Boolean {
        val user = userDao.findById(userId) ?: return false
        if (isOnlyAdmin(user)) return false
        userDao.delete(user)
        return true
    }

    private suspend fun isOnlyAdmin(user: UserEntity): Boolean =
        user.role == UserRole.ADMINISTRATOR && user.isActive && userDao.countActiveAdmins() <= 1
}
