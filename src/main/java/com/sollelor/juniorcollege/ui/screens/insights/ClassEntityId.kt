/*
 * Gives the class dropdown each class's id, which it compares with classId.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

internal object ClassEntityId : (ClassEntity) -> Long? {
    override fun invoke(it: ClassEntity): Long? = it.id
}
