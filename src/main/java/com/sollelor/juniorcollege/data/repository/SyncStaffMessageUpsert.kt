/*
 * Stores a cloud staff message through saveStaffMessageFromCloud.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity
import org.json.JSONObject

/**
 * Returns true once saving completes; failures propagate as exceptions.
 */
internal suspend fun SyncRepository.upsertStaffMessage(r: JSONObject, existing: StaffMessageEntity?): Boolean =
    saveStaffMessageFromCloud(r, existing).let { true }
