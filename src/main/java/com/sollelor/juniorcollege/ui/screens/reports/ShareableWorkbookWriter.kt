/*
 * Wraps the single given sheet in a list and writes it through SimpleXlsx.writeShareable under the
 * base name missing_details, returning that call's result to the suspending caller.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context

import com.sollelor.juniorcollege.util.SimpleXlsx

import kotlinx.coroutines.CoroutineScope

internal class ShareableWorkbookWriter(
    private val context: Context,
    private val sheet: SimpleXlsx.Sheet,
) {
    suspend operator fun invoke(scope: CoroutineScope) =
        SimpleXlsx.writeShareable(context, listOf(sheet), "missing_details")
}
