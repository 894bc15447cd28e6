/*
 * Keeps admission settings as key–value rows through the DAO, exposing them as a live map and
 * storing trimmed values with the current time; the companion builds a default session label from
 * today's date.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.AdmissionSettingDao
import com.sollelor.juniorcollege.data.local.entity.AdmissionSettingEntity
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AdmissionSettingsRepository(private val dao: AdmissionSettingDao) {
    /**
     * If the list holds a key twice, associate keeps the later row's value.
     */
    fun observe(): Flow<Map<String, String>> = dao.observeAll().map { list ->
        list.associate { it.settingKey to it.settingValue }
    }

    suspend fun set(key: String, value: String) {
        dao.upsert(
            AdmissionSettingEntity(
                settingKey = key,
                settingValue = value.trim(),
                updatedAt = System.currentTimeMillis(),
            )
        )
    }

    companion object {
        /** Academic session from today: July–December → starts next year; January–June → starts this year. */
        fun defaultSession(): String {
            val cal = Calendar.getInstance()
            val y = cal.get(Calendar.YEAR)
            val startYear = if (cal.get(Calendar.MONTH) >= Calendar.JULY) y + 1 else y
            // Keeps only the last two digits of the end year, e.g. start 2099 gives 2100 % 100 =
            // 0, formatted "00", so "2099-00".
            val endShort = String.format(Locale.US, "%02d", (startYear + 1) % 100)
            return "$startYear-$endShort"
        }
    }
}
