/*
 * Stateless function object that returns the name field of a class entity.
 */
package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

object ClassNameOf : (ClassEntity) -> String {
    override fun invoke(it: ClassEntity): String = it.name
}
