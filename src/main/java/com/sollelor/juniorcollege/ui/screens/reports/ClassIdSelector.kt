/*
 * Function object that returns a class entity's id, which may be null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

internal object ClassIdSelector : (ClassEntity) -> Long? {
    override fun invoke(cls: ClassEntity): Long? = cls.id
}
