/*
 * Records import runs and streams them back, newest importDate first.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.ImportHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ImportHistoryDao {
    /**
     * Uses the default ABORT strategy, so a clashing key throws instead of replacing.
     */
    @Insert
    suspend fun insert(row: ImportHistoryEntity): Long

    @Query("SELECT * FROM import_history ORDER BY importDate DESC")
    fun observeAll(): Flow<List<ImportHistoryEntity>>
}
