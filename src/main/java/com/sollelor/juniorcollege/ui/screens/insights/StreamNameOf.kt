/*
 * Maps a stream entity to its name, as a reusable function object.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

object StreamNameOf : (StreamEntity) -> String {
    override fun invoke(it: StreamEntity): String = it.name
}
