/*
 * Selector returning a subject's Long id, visible only inside this file.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.SubjectEntity

private object SubjectId : (SubjectEntity) -> Long {
    override fun invoke(it: SubjectEntity): Long = it.id
}
