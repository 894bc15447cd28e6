/*
 * Builds the lazy list content for the monthly report in a fixed order: one header item, one keyed
 * row per report line, then one footer item. The header and every row share the same sent list.
 * The header also gets the line state as mutable state, while each row gets the context, scope,
 * app and user name. Because linesState is read inside invoke, the rows follow whatever lines that
 * state holds when the list content is built.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope

/**
 * Content of the monthly report list: a header with the month and class/stream pickers,
 * one row per prepared line, and a closing item.
 */
class MonthlyReportListContent(
    private val cal: Calendar,
    private val sent: SnapshotStateList<Long>,
    private val monthOffsetState: MutableState<Int>,
    private val classesState: State<List<ClassEntity>>,
    private val classIdState: MutableState<Long?>,
    private val streamsState: State<List<StreamEntity>>,
    private val streamIdState: MutableState<Long?>,
    private val linesState: MutableState<List<ReportLine>?>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val app: SollelorApp,
    private val userName: String,
) : (LazyListScope) -> Unit {

    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            MonthlyReportHeader(
                cal, sent, monthOffsetState, classesState, classIdState,
                streamsState, streamIdState, linesState
            )
        }
        // No lines prepared yet means an empty list
        val lines = linesState.value ?: emptyList()
        // Keys from MonthlyReportLineKey let Compose keep each row's state when lines change or
        // reorder.
        listScope.items(lines, key = MonthlyReportLineKey) { line ->
            MonthlyReportLineRow(line, sent, context, scope, app, userName)
        }
        // Added after the rows, so it still shows when there are no lines.
        listScope.item {
            MonthlyReportFooter()
        }
    }
}
