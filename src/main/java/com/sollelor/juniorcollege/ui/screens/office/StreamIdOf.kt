/*
 * Function object that returns a stream entity's id, which may be null.
 */
package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

object StreamIdOf : (StreamEntity) -> Long? {
    override fun invoke(it: StreamEntity): Long? = it.id
}
