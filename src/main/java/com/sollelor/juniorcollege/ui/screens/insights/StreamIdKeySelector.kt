/*
 * Function object that maps a stream entity to its id, for use as a key.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

internal object StreamIdKeySelector : (StreamEntity) -> Long? {
    override fun invoke(stream: StreamEntity): Long? {
        return stream.id
    }
}
