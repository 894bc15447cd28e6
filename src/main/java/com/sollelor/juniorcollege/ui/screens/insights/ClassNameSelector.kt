/*
 * Function object that returns a class entity's name, for use as its display label.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

internal object ClassNameSelector : (ClassEntity) -> String {
    override fun invoke(classEntity: ClassEntity): String {
        return classEntity.name
    }
}
