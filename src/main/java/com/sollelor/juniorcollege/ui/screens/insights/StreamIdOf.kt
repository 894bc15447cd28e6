/*
 * Maps a stream entity to its id, as a reusable function object.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

object StreamIdOf : (StreamEntity) -> Long {
    override fun invoke(it: StreamEntity): Long = it.id
}
