/*
 * Shows the manual screen: the raw manual text is read once on the IO dispatcher, handed to
 * ManualDoc.parse, and the resulting blocks are filtered by the Find query before being drawn. All
 * screen state lives in remembered MutableState holders created in ManualScreen and passed down to
 * manualListContent, which wires them into the text field and the button actions. ManualBlock
 * chooses a layout for each block kind, and rich turns inline double-asterisk spans into bold
 * text. The filtered list is recomputed whenever either the parsed blocks or the query changes.
 */
package com.sollelor.juniorcollege.ui.screens.help

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.util.ManualDoc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/* ─────────────────────────────────────────────────────────────────────────────
   MANUAL SCREEN — renders the parsed manual (headings, paragraphs, list items,
   tables) with Find.
   ───────────────────────────────────────────────────────────────────────────── */

@Composable
fun ManualScreen(
    navController: NavController,
    userName: String,
    onLogout: () -> Unit
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the raw text, which stays empty until loading finishes; the list code reads this
    // emptiness to tell "still loading" apart from "no match".
    val md = remember { mutableStateOf("") }
    val blocks = remember { mutableStateOf(emptyList<ManualDoc.Block>()) }
    val query = remember { mutableStateOf("") }
    // While this is true the PDF button is disabled; it is passed to the export action together
    // with message.
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }

    // The Unit key runs this once per entry into composition. The read happens on Dispatchers.IO,
    // and the state writes happen after withContext returns.
    LaunchedEffect(Unit) {
        val src = withContext(Dispatchers.IO) { loadManualText(ctx) }
        md.value = src
        blocks.value = ManualDoc.parse(src)
    }
    // Find filters the parsed blocks by the query.
    val shown = remember(blocks.value, query.value) { ManualDoc.find(blocks.value, query.value) }

    AppScaffold(
        navController = navController, title = "Full manual", currentRoute = "manual",
        userName = userName, onLogout = onLogout
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The holders are passed as MutableState rather than as values so the actions built in
            // manualListContent can read and write the same state.
            manualListContent(shown, busy, blocks, scope, message, ctx, md, query)
        }
    }
}

@Composable
fun ManualBlock(b: ManualDoc.Block) {
    when (b) {
        is ManualDoc.Block.Heading -> {
            // Levels 1 and 2 get 14dp above and a divider below; level 3 and deeper get only 8dp.
            Spacer(Modifier.height(if (b.level <= 2) 14.dp else 8.dp))
            // Headings are shown as plain text.
            val txt = ManualDoc.plain(b.text)
            Text(
                txt,
                style = when (b.level) {
                    // A level outside 1 and 2 (including 0 or anything deeper) falls through to
                    // titleMedium.
                    1 -> MaterialTheme.typography.headlineSmall
                    2 -> MaterialTheme.typography.titleLarge
                    else -> MaterialTheme.typography.titleMedium
                },
                fontWeight = FontWeight.Bold,
                color = if (b.level <= 2) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurface
            )
            if (b.level <= 2) HorizontalDivider(Modifier.padding(top = 4.dp))
        }
        is ManualDoc.Block.Para ->
            Text(rich(b.text), style = MaterialTheme.typography.bodyMedium)
        is ManualDoc.Block.Item -> Row(
            modifier = Modifier.padding(start = (8 + 16 * b.depth).dp)
        ) {
            // Numbered items show "3."; unnumbered items show "•" at depth 0 and "–" when nested.
            // The row indent is 8 + 16·depth, so depth 2 gives 40dp.
            Text(
                b.number?.let { "${it}." } ?: if (b.depth == 0) "•" else "–",
                modifier = Modifier.width(24.dp),
                style = MaterialTheme.typography.bodyMedium
            )
            Text(rich(b.text), style = MaterialTheme.typography.bodyMedium)
        }
        is ManualDoc.Block.Table -> Column(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant)
        ) {
            (listOf(b.head) + b.rows).forEachIndexed { ri, row ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .then(
                            if (ri == 0) Modifier.background(MaterialTheme.colorScheme.secondaryContainer)
                            else Modifier
                        )
                ) {
                    // The column count comes from the header. A shorter row is padded with empty
                    // cells, and cells beyond the header width are not drawn; with 3 header
                    // columns, a 2-cell row shows a blank third cell.
                    b.head.indices.forEach { ci ->
                        Text(
                            rich(row.getOrElse(ci) { "" }),
                            Modifier
                                .weight(1f)
                                .padding(6.dp),
                            fontWeight = if (ri == 0) FontWeight.Bold else null,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // ri indexes head plus rows, so every line except the last gets a divider. With 2
                // data rows, ri 0 and 1 get one and ri 2 does not.
                if (ri < b.rows.size) HorizontalDivider(
                    color = MaterialTheme.colorScheme.outlineVariant
                )
            }
        }
    }
}

/** Render **bold** inline; backticks are dropped. */
fun rich(text: String): AnnotatedString = buildAnnotatedString {
    // Splitting on "**" puts the text between markers at odd indexes: "a **b** c" becomes ["a ",
    // "b", " c"], and only "b" is bold. A lone "**" makes everything after it bold, as in "a **b"
    // giving a bold "b".
    text.replace("`", "").split("**").forEachIndexed { i, part ->
        if (i % 2 == 1) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(part) } else append(part)
    }
}

/**
 * The manual list: Find box, PDF / share buttons and the progress or error line, then the blocks
 * that match the query.
 */
fun LazyListScope.manualListContent(
    shown: List<ManualDoc.Block>,
    busy: MutableState<Boolean>,
    blocks: MutableState<List<ManualDoc.Block>>,
    scope: CoroutineScope,
    message: MutableState<String?>,
    ctx: Context,
    md: MutableState<String>,
    query: MutableState<String>,
) {
    // The Find field and the button row are always the first two list items, so they stay visible
    // even when nothing matches.
    item {
        OutlinedTextField(
            value = query.value, onValueChange = UpdateQueryAction(query), singleLine = true,
            label = { Text("Find in the manual") }, modifier = Modifier.fillMaxWidth(),
        )
    }
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // enabled reads busy.value, so the button recomposes and turns back on once busy is
            // cleared.
            OutlinedButton(onClick = ExportManualAction(scope, busy, message, ctx, blocks), enabled = !busy.value,
                modifier = Modifier.weight(1f)) { Text("PDF") }
            OutlinedButton(onClick = ShareManualAction(ctx, this, md), modifier = Modifier.weight(1f)) { Text("Share") }
        }
        // The status line appears under the buttons only while message is non-null.
        message.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
    // Blocks are still loading while the text is empty; a query with no match shows a line.
    if (md.value.isNotEmpty() && shown.isEmpty()) item { Text("Nothing matches \"${query.value}\"") }
    // Matching blocks are drawn in the order ManualDoc.find returns them.
    items(shown) { ManualBlock(it) }
}
