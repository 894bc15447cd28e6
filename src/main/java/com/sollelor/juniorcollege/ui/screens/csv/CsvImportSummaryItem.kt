/*
 * Builds a lazy list item that shows a card with the last import action and the row counts from a
 * CsvImportSummary. The lastAction State is read inside the returned lambda, so a change to it
 * recomposes the item, while summary stays fixed for the object's lifetime.
 */
package com.sollelor.juniorcollege.ui.screens.csv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sollelor.juniorcollege.data.repository.CsvImportSummary
import com.sollelor.juniorcollege.ui.theme.sollelorGreen

/** Lazy list item showing the totals of the last CSV import. */
class CsvImportSummaryItem(
    private val lastAction: State<String?>,
    private val summary: CsvImportSummary
) {
    /**
     * Returns the item content as a composable lambda instead of drawing directly, so the caller
     * can hand it to a lazy list; each call builds a new lambda.
     */
    operator fun invoke(): @Composable LazyItemScope.() -> Unit {
        return {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // A null lastAction is printed by the string template as the text "null".
                    Text(
                        text = "${lastAction.value} — last import",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        // Each count is turned into a string; Total uses Stat's default color.
                        Stat("Total", summary.totalRows.toString())
                        Stat("Success", summary.successful.toString(), color = sollelorGreen)
                        // The error color is read from the theme at composition time, so it
                        // follows theme changes.
                        Stat("Failed", summary.failed.toString(), color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }
}
