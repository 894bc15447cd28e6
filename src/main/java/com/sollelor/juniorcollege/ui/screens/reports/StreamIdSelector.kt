/*
 * Function object that returns a stream entity's id, which may be null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

internal object StreamIdSelector : (StreamEntity) -> Long? {
    override fun invoke(stream: StreamEntity): Long? = stream.id
}
