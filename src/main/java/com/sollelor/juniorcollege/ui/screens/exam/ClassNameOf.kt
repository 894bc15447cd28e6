/*
 * Maps a class entity to its name for display in a picker.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

internal object ClassNameOf : Function1<ClassEntity, String> {
  override fun invoke(it: ClassEntity): String = it.name
}
