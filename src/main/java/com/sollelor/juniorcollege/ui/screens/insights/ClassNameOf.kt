/*
 * Maps a class entity to its name, as a reusable function object.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

object ClassNameOf : (ClassEntity) -> String {
    override fun invoke(it: ClassEntity): String = it.name
}
