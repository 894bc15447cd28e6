package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {

    /**
     * Includes inactive accounts, unlike findByUsername.
     */
    @Query("SELECT * FROM users ORDER BY fullName COLLATE NOCASE ASC")
    fun observeAll(): Flow<List<UserEntity>>

    /**
     * Emits null when no user has this id.
     */
    @Query("SELECT * FROM users WHERE id = :id")
    fun observeById(id: Long): Flow<UserEntity?>

    @Query("SELECT * FROM users WHERE id = :id LIMIT 1")
    suspend fun findById(id: Long): UserEntity?

    /** Lookup of an active account by username. */
    @Query("SELECT * FROM users WHERE username = :username AND isActive = 1 LIMIT 1")
    suspend fun findByUsername(username: String): UserEntity?

    /** Lookup by username regardless of the account's state. */
    @Query("SELECT * FROM users WHERE username = :username LIMIT 1")
    suspend fun findByUsernameAnyState(username: String): UserEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(user: UserEntity)

    @Update
    suspend fun update(user: UserEntity)

    /**
     * Removes the row outright instead of clearing isActive.
     */
    @Delete
    suspend fun delete(user: UserEntity)

    /**
     * Counts only active accounts whose role is exactly 'ADMINISTRATOR'.
     */
    @Query("SELECT COUNT(*) FROM users WHERE isActive = 1 AND role = 'ADMINISTRATOR'")
    suspend fun countActiveAdmins(): Int

    /**
     * Counts inactive accounts too.
     */
    @Query("SELECT COUNT(*) FROM users")
    suspend fun count(): Int

    /**
     * Also overwrites username in the same statement, and leaves updatedAt unchanged.
     */
    @Query("UPDATE users SET passwordPendingUpload = 0, username = :username WHERE id = :id")
    suspend fun clearPasswordPending(id: Long, username: String)

    // ---- sync bookkeeping ----
    @Query("SELECT * FROM users ORDER BY updatedAt DESC")
    suspend fun getAllForSync(): List<UserEntity>

    @Query("UPDATE users SET remoteId = :remoteId WHERE id = :id")
    suspend fun setRemoteId(id: Long, remoteId: String)

    @Query("SELECT * FROM users WHERE remoteId = :remoteId LIMIT 1")
    suspend fun findByRemoteId(remoteId: String): UserEntity?
}
