package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A key/value admission setting; keys come from [AdmissionKeys]. */
@Entity(tableName = "admission_settings")
data class AdmissionSettingEntity(
    @PrimaryKey val settingKey: String,
    val settingValue: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
)
