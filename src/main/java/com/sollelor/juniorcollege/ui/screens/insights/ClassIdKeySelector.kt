/*
 * Function object that maps a class entity to its id, for use as a key.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

internal object ClassIdKeySelector : (ClassEntity) -> Long? {
    override fun invoke(classEntity: ClassEntity): Long? {
        return classEntity.id
    }
}
