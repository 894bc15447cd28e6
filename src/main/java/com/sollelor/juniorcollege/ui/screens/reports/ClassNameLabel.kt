/*
 * Labels a class by its name; the class must be non-null here.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

object ClassNameLabel : (ClassEntity) -> String {
    override fun invoke(classEntity: ClassEntity): String {
        return classEntity.name
    }
}
