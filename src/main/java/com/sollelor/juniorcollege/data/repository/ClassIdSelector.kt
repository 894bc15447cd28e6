/*
 * Function object that returns a class entity's id as a nullable Long.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

object ClassIdSelector : (ClassEntity) -> Long? {
    override fun invoke(it: ClassEntity): Long? = it.id
}
