/*
 * Maps a stream entity to its id for use in a picker.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

internal object StreamIdOf : Function1<StreamEntity, Long> {
  override fun invoke(it: StreamEntity): Long = it.id
}
