/*
 * Function object that returns a batch entity's id as a nullable Long.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.BatchEntity

object BatchIdSelector : (BatchEntity) -> Long? {
    override fun invoke(it: BatchEntity): Long? = it.id
}
