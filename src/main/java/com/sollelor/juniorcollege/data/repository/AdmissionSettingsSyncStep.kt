package com.sollelor.juniorcollege.data.repository

/**
 * Takes no id maps, unlike the lesson and enquiry steps.
 */
private suspend fun SyncRepository.admissionSettingsSyncStep() = syncAdmissionSettings()
