/*
 * Function object that returns a stream entity's name as a non-null String.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

internal object StreamNameSelector : (StreamEntity) -> String {
    override fun invoke(stream: StreamEntity): String = stream.name
}
