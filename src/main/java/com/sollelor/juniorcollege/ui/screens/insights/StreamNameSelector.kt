/*
 * Function object that returns a stream entity's name, for use as its display label.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

internal object StreamNameSelector : (StreamEntity) -> String {
    override fun invoke(stream: StreamEntity): String {
        return stream.name
    }
}
