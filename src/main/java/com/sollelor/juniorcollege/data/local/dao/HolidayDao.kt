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
     * REPLACE overwrites the holiday already stored for that date (reviving a deleted one).
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(holiday: HolidayEntity): Long

    /**
     * date is stored as text, so this ordering is textual.
     */
    @Query("SELECT * FROM holidays WHERE isDeleted = 0 ORDER BY date")
    fun observeAll(): Flow<List<HolidayEntity>>

    @Query("SELECT * FROM holidays")
    suspend fun getAllForSync(): List<HolidayEntity>

    /** Holidays live per date, so they delete by date. */
    @Query("UPDATE holidays SET isDeleted = 1, updatedAt = :deletedAt WHERE date = :date")
    suspend fun softDelete(date: String, deletedAt: Long)

    /**
     * Only live holidays. Returns null when the date is not one.
     */
    @Query("SELECT * FROM holidays WHERE date = :date AND isDeleted = 0 LIMIT 1")
    suspend fun find(date: String): HolidayEntity?

    /** 1 when [date] is a holiday, else 0. */
    @Query("SELECT EXISTS(SELECT 1 FROM holidays WHERE date = :date AND isDeleted = 0)")
    suspend fun isHoliday(date: String): Int
}
