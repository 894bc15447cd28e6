/*
 * Function object that returns a class entity's id, which may be null.
 */
package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

object ClassIdOf : (ClassEntity) -> Long? {
    override fun invoke(it: ClassEntity): Long? = it.id
}
