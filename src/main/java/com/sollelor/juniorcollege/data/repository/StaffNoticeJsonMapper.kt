/*
 * Converts a staff notice entity into a JSON object whose keys match the ones upsertStaffNotice
 * reads back.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity
import org.json.JSONObject

internal object StaffNoticeJsonMapper : (StaffNoticeEntity) -> JSONObject {
    override fun invoke(notice: StaffNoticeEntity): JSONObject = JSONObject().apply {
        // The local row id is not written; the uid goes out under "id", the key that SubjectIdKey
        // and upsertStaffNotice read.
        put("id", notice.uid)
        put("ref_no", notice.refNo)
        put("date", notice.date)
        put("audience", notice.audience)
        put("subject", notice.subject)
        put("body", notice.body)
        put("signer_name", notice.signerName)
        put("signer_title", notice.signerTitle)
        put("created_by", notice.createdBy)
        put("updated_at", notice.updatedAt)
        put("is_deleted", notice.isDeleted)
    }
}
