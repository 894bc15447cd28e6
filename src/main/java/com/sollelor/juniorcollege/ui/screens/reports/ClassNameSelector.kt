/*
 * Function object that returns a class entity's name as a non-null String.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

internal object ClassNameSelector : (ClassEntity) -> String {
    override fun invoke(cls: ClassEntity): String = cls.name
}
