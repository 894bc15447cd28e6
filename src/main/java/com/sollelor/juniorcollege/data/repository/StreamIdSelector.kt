/*
 * Function object that returns a stream entity's id as a nullable Long.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

object StreamIdSelector : (StreamEntity) -> Long? {
    override fun invoke(it: StreamEntity): Long? = it.id
}
