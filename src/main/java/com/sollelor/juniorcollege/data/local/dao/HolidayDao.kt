package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.HolidayEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface HolidayDao {
    /**
     * IGNORE leaves an existing conflicting holiday untouched and returns -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun upsert(holiday: HolidayEntity): Long

    /**
     * date is stored as text, so this ordering is textual.
     */
    @Query("SELECT * FROM holidays WHERE isDeleted = 0 ORDER BY date")
    fun observeAll(): Flow<List<HolidayEntity>>

    @Query("SELECT * FROM holidays")
    suspend fun getAllForSync(): List<HolidayEntity>

    /** Holidays live per date, so they delete by date. */
    @Query("UPDATE holidays SET isDeleted = 1, deletedAt = :deletedAt, isPendingUpload = 1 WHERE date = :date")
    suspend fun softDelete(date: String, deletedAt: Long)

    /**
     * Only live holidays. Returns null when the date is not one.
     */
    @Query("SELECT * FROM holidays WHERE date = :date AND isDeleted = 0 LIMIT 1")
    suspend fun find(date: String): HolidayEntity?

    /** Whether [date] is a holiday. */
    @Query("SELECT EXISTS(SELECT 1 FROM holidays WHERE date = :date AND isDeleted = 0)")
    suspend fun isHoliday(date: String): Boolean
}
