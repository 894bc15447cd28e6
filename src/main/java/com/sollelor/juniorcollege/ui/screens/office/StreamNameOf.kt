/*
 * Stateless function object that returns the name field of a stream entity.
 */
package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

object StreamNameOf : (StreamEntity) -> String {
    override fun invoke(it: StreamEntity): String = it.name
}
