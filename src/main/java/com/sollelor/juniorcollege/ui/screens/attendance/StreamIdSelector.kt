/*
 * Singleton function that maps a stream entity to its nullable id.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

internal object StreamIdSelector : (StreamEntity) -> Long? {
    override fun invoke(it: StreamEntity): Long? = it.id
}
