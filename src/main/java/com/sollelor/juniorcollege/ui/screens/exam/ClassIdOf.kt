package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

/** Picker feeders: map entities to the ids and names the picker shows. */
internal object ClassIdOf : Function1<ClassEntity, Long> {
  /**
   * Stateless, so one shared object serves every picker that needs it.
   */
  override fun invoke(it: ClassEntity): Long = it.id
}
