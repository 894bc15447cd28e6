/*
 * Maps a stream to its id, using -1 for the null "All" entry.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

object StreamIdKey : (StreamEntity?) -> Long {
    override fun invoke(stream: StreamEntity?): Long {
        return stream?.id ?: -1L
    }
}
