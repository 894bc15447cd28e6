/*
 * Selector giving a subject's remote id, mapping null to an empty string instead.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.SubjectEntity

private object SubjectRemoteIdOrEmpty : (SubjectEntity) -> String {
    override fun invoke(it: SubjectEntity): String = it.remoteId ?: ""
}
