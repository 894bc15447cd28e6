package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State

/** LazyColumn body for [CertificateReportScreen]: one row per visible entry, then a footer item. */
internal fun LazyListScope.certificateReportRows(
    visibleRows: List<CertRow>,
    selectedColumns: State<List<DocColumn>>,
) {
    // Keys must be unique, so a student id repeated in visibleRows breaks the list; selectedColumns
    // is read per row.
    items(
        items = visibleRows,
        key = { it.student.id },
    ) { doc ->
        CertificateReportDataRow(
            doc = doc,
            selectedColumns = selectedColumns.value,
        )
    }
    // The footer is added even when visibleRows is empty.
    item { TableFooterHint() }
}
