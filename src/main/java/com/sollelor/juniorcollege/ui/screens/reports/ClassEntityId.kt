/*
 * Maps a ClassEntity to its nullable id, as a plain Long? function.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

internal object ClassEntityId : Function1<ClassEntity, Long?> {
    override fun invoke(classEntity: ClassEntity): Long? = classEntity.id
}
