package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.sollelor.juniorcollege.data.local.entity.AdmissionSettingEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AdmissionSettingDao {
    @Upsert suspend fun upsert(entity: AdmissionSettingEntity)
    /**
     * Returns null when no setting has this key.
     */
    @Query("SELECT * FROM admission_settings WHERE settingKey = :key") suspend fun find(key: String): AdmissionSettingEntity?
    @Query("SELECT * FROM admission_settings ORDER BY updatedAt DESC") fun observeAll(): Flow<List<AdmissionSettingEntity>>
    /**
     * The comparison is strict, so a row stamped exactly at since is not counted. Passing the last
     * handled updatedAt skips rows already seen.
     */
    @Query("SELECT COUNT(*) FROM admission_settings WHERE updatedAt > :since") suspend fun countChangedSince(since: Long): Int
    /** Batch sync: all rows sorted by updatedAt ASC. */
    @Query("SELECT * FROM admission_settings ORDER BY updatedAt ASC") suspend fun getAllForSync(): List<AdmissionSettingEntity>
}
