/*
 * Singleton function that maps a batch entity to its name text.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import com.sollelor.juniorcollege.data.local.entity.BatchEntity

internal object BatchNameSelector : (BatchEntity) -> String {
    override fun invoke(it: BatchEntity): String = it.name
}
