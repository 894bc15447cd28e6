/*
 * Stateless function mapping each StreamEntity to its name string.
 */
package com.sollelor.juniorcollege.ui.screens.students

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

private object StreamNameLabel : (StreamEntity) -> String {
    override fun invoke(s: StreamEntity) = s.name
}
