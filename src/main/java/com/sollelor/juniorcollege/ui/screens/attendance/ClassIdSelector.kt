/*
 * Singleton function that maps a class entity to its nullable id.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import com.sollelor.juniorcollege.data.local.entity.ClassEntity

internal object ClassIdSelector : (ClassEntity) -> Long? {
    override fun invoke(it: ClassEntity): Long? = it.id
}
