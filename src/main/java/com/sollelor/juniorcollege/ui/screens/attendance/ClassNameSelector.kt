/*
 * Singleton function that maps a class entity to its name text.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

internal object ClassNameSelector : (ClassEntity) -> String {
    override fun invoke(it: ClassEntity): String = it.name
}
