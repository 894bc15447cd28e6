/*
 * Gives the class dropdown each class's name to show as its text.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

internal object ClassEntityName : (ClassEntity) -> String {
    override fun invoke(it: ClassEntity): String = it.name
}
