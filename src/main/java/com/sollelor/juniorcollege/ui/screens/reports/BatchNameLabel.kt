/*
 * Labels a batch by its name, showing "All" when the batch is null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.BatchEntity

object BatchNameLabel : (BatchEntity?) -> String {
    override fun invoke(batch: BatchEntity?): String {
        return batch?.name ?: "All"
    }
}
