/*
 * Builds a staff notice row from a cloud JSON record and upserts it through officeDao, returning
 * true once the call completes.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity
import org.json.JSONObject

/**
 * Reusing existing?.id keeps the same local row, and 0 is passed when there is none. A missing
 * "id" throws. The fallbacks include "All Staff" for audience and "Principal" for signer_title. A
 * missing updated_at becomes the current time.
 */
internal suspend fun SyncRepository.upsertStaffNotice(r: JSONObject, existing: StaffNoticeEntity?) = officeDao.upsertStaffNotice(
    StaffNoticeEntity(
        id = existing?.id ?: 0,
        uid = r.getString("id"),
        refNo = r.optText("ref_no", ""),
        date = r.optText("date", ""),
        audience = r.optText("audience", "All Staff"),
        subject = r.optText("subject", ""),
        body = r.optText("body", ""),
        signerName = r.optText("signer_name", ""),
        signerTitle = r.optText("signer_title", "Principal"),
        createdBy = r.optText("created_by", ""),
        updatedAt = r.optLong("updated_at", System.currentTimeMillis()),
        isDeleted = r.optBoolean("is_deleted", false)
    )
).let { true }
