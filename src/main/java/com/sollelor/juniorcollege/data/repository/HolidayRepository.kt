package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.HolidayDao
import com.sollelor.juniorcollege.data.local.entity.HolidayEntity
import kotlinx.coroutines.flow.Flow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The institute holiday calendar. Dates are [yyyy-MM-dd].
 */
class HolidayRepository(private val dao: HolidayDao) {
    fun observeAll(): Flow<List<HolidayEntity>> = dao.observeAll()

    suspend fun isHoliday(date: String): Boolean = dao.isHoliday(date) > 0

    suspend fun add(date: String, note: String) {
        dao.upsert(
            HolidayEntity(
                date = date.trim(),
                note = note.trim(),
                updatedAt = System.currentTimeMillis(),
                isDeleted = false,
            ),
        )
    }

    /** Declares every day from [from] to [to] inclusive a holiday. Clamped to 400 days. */
    suspend fun addRange(from: String, to: String, note: String): Int {
        // An unparseable from gives no days, so nothing is added and 0 is returned. Reversed
        // bounds are accepted.
        val days = daysBetween(from, to)
        // Each date goes through add, so it is trimmed and written with isDeleted = false.
        days.forEach { add(it, note) }
        return days.size
    }

    suspend fun remove(date: String) {
        // Tombstone rather than hard delete.
        dao.softDelete(date.trim(), System.currentTimeMillis())
    }

    companion object {
        /** Inclusive list of valid [yyyy-MM-dd] dates from [from] to [to], at most 400 days. */
        fun daysBetween(from: String, to: String): List<String> {
            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")  // no DST skew
                isLenient = false                        // reject rolled-over "2026-02-30" etc.
            }
            // If from cannot be parsed, there is no anchor day, so the result is empty.
            val a = runCatching { fmt.parse(from.trim()) }.getOrNull() ?: return emptyList()
            // If to cannot be parsed, the range falls back to the single from day.
            val b = runCatching { fmt.parse(to.trim()) }.getOrNull() ?: return listOf(fmt.format(a))
            // Bounds are ordered, so "2026-03-05".."2026-03-01" yields the same days as the
            // forward range.
            val start = if (a.after(b)) b else a
            val end = if (a.after(b)) a else b
            val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { time = start }
            val out = mutableListOf<String>()
            // The range is inclusive and capped at 400 entries. For example, 2026-01-30 to
            // 2026-02-02 gives 4 dates.
            while (!cal.time.after(end) && out.size < 400) {
                out.add(fmt.format(cal.time))
                cal.add(Calendar.DATE, 1)
            }
            return out
        }
    }
}
