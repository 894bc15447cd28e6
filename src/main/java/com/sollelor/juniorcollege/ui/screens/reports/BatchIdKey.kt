/*
 * Maps a batch to its id, using -1 for the null "All" entry.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.BatchEntity

object BatchIdKey : (BatchEntity?) -> Long {
    override fun invoke(batch: BatchEntity?): Long {
        return batch?.id ?: -1L
    }
}
