/*
 * Maps a stream entity to its name for display in a picker.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

internal object StreamNameOf : Function1<StreamEntity, String> {
  override fun invoke(it: StreamEntity): String = it.name
}
