/*
 * Singleton function that maps a batch entity to its nullable id.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import com.sollelor.juniorcollege.data.local.entity.BatchEntity

internal object BatchIdSelector : (BatchEntity) -> Long? {
    override fun invoke(it: BatchEntity): Long? = it.id
}
