/*
 * Stateless function mapping each ClassEntity to its name string.
 */
package com.sollelor.juniorcollege.ui.screens.students

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

private object ClassNameLabel : (ClassEntity) -> String {
    override fun invoke(c: ClassEntity) = c.name
}
