/*
 * Singleton function that maps a stream entity to its name text.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

internal object StreamNameSelector : (StreamEntity) -> String {
    override fun invoke(it: StreamEntity): String = it.name
}
