/*
 * Renders the year report cards PDF through DocPdf, using the college name and address taken from
 * details.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import android.content.Context
import com.sollelor.juniorcollege.data.local.entity.CollegeDetailsEntity
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.YearReport

internal suspend fun yearReportCardsUri(
    context: Context,
    details: CollegeDetailsEntity?,
    cards: List<YearReport.Card>
): android.net.Uri? {
    // If details is null, or its name or address is null, the fixed literal strings below are used
    // for that field.
    return DocPdf.yearReportCards(
        context, details?.name ?: "Example College",
        details?.address ?: "Example City, Example State", cards,
    )
}
