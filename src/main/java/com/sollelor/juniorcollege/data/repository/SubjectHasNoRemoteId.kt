/*
 * Predicate that is true for a subject whose remoteId is null, so no remote counterpart is
 * recorded.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.SubjectEntity

private object SubjectHasNoRemoteId : (SubjectEntity) -> Boolean {
    override fun invoke(it: SubjectEntity): Boolean = it.remoteId == null
}
