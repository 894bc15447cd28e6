/*
 * Labels a stream by its name, showing "All" when the stream is null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

object StreamNameLabel : (StreamEntity?) -> String {
    override fun invoke(stream: StreamEntity?): String {
        return stream?.name ?: "All"
    }
}
