/*
 * Room access to delete requests keyed by a string uid: upsert adds or replaces one, find returns
 * it or null, observeAll streams the queue, and allForSync returns every row unsorted.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity
import kotlinx.coroutines.flow.Flow

/** The delete approval queue. */
@Dao
interface DeleteRequestDao {
    @Upsert suspend fun upsert(entity: DeleteRequestEntity)

    /**
     * Returns null when no request has this uid.
     */
    @Query("SELECT * FROM delete_requests WHERE uid = :uid") suspend fun find(uid: String): DeleteRequestEntity?

    /** Newest first. */
    @Query("SELECT * FROM delete_requests ORDER BY requestedAt DESC") fun observeAll(): Flow<List<DeleteRequestEntity>>

    /** All rows, decided ones included. */
    @Query("SELECT * FROM delete_requests") suspend fun allForSync(): List<DeleteRequestEntity>
}
