/*
 * Stateless function mapping each ClassEntity to its Long id field.
 */
package com.sollelor.juniorcollege.ui.screens.students

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

private object ClassIdKey : (ClassEntity) -> Long {
    override fun invoke(c: ClassEntity) = c.id
}
