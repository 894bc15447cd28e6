/*
 * A stateless shared function object returning a class entity's name, unchanged.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

object ExamHubClassNameMapper : (ClassEntity) -> String {
    override fun invoke(it: ClassEntity): String = it.name
}
