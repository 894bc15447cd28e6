/*
 * Exposes admission-settings syncing as a step by delegating straight to syncAdmissionSettings.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.admissionSettingsSyncStep() = syncAdmissionSettings()
