/*
 * A stateless shared function object returning a class entity's id.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

object ExamHubClassIdMapper : (ClassEntity) -> Long {
    override fun invoke(it: ClassEntity): Long = it.id
}
