/*
 * Keys a class by its id; no null entry or -1 fallback applies here.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

object ClassIdKey : (ClassEntity) -> Long {
    override fun invoke(classEntity: ClassEntity): Long {
        return classEntity.id
    }
}
