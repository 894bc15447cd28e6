/*
 * Maps a class entity to its id, as a reusable function object.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

object ClassIdOf : (ClassEntity) -> Long {
    override fun invoke(it: ClassEntity): Long = it.id
}
