/*
 * Stateless function mapping each StreamEntity to its Long id field.
 */
package com.sollelor.juniorcollege.ui.screens.students

import com.sollelor.juniorcollege.data.local.entity.StreamEntity

private object StreamIdKey : (StreamEntity) -> Long {
    override fun invoke(s: StreamEntity) = s.id
}
