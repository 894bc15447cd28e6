/*
 * Enquiry sync step that passes class and stream maps unchanged to syncEnquiries.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.enquiriesSyncStep(classMaps: SyncMaps, streamMaps: SyncMaps) =
    syncEnquiries(classMaps, streamMaps)
