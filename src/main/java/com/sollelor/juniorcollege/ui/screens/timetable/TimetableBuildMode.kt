/*
 * Holds the timetable's auto-build tab and the plan editor it opens. BuildMode collects the
 * preview, plans and subject flows, and asks vm.planFor for each group's plan using the group's
 * stream name. Building snapshots every chosen group's plan into built, then calls vm.build with
 * labels, a seed and the clock. The preview is drawn per group as a week grid, and Save passes
 * that same built map. PlanDialog edits its own copy of a plan and hands the copy to savePlan or
 * copyPlan.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.util.TimetableBuilder

/**
 * The auto build: each class's plan (subjects, periods a week, teachers), the days and breaks,
 * then a built preview around the other classes' teachers, saved only when accepted.
 */
@Composable
internal fun BuildMode(vm: TimetableViewModel, d: TtData) {
    val preview by vm.preview.collectAsState()
    vm.plans.collectAsState().value // the saved plans feed planFor and hasSavedPlan
    // Read only to subscribe, so this tab recomposes when the subject lists change.
    vm.subjectsByKind.collectAsState().value
    // Holds group keys, not groups, so a check survives d.groups being rebuilt.
    val chosen = remember { mutableStateListOf<String>() }
    var planning by remember { mutableStateOf<TtGroup?>(null) }
    var showLayout by remember { mutableStateOf(false) }
    // Try again raises the seed, so vm.build gets a new value for the same groups: 1, then 2, and
    // so on.
    var seed by remember { mutableStateOf(1) }
    var built by remember { mutableStateOf<Map<String, List<TimetableBuilder.Item>>>(emptyMap()) }
    fun planOf(g: TtGroup) = vm.planFor(g, d.streamNames[g.streamId].orEmpty())
    fun build(groups: List<TtGroup>) {
        // The plans are captured at build time, so later plan edits do not change what Save stores
        // for this preview.
        built = groups.associate { it.key to planOf(it) }
        vm.build(groups, built, groups.associate { it.key to d.label(it) }, seed, d.clock)
    }
    // Follows d.groups order, not the order boxes were ticked; keys of groups no longer listed are
    // ignored.
    val chosenGroups = d.groups.filter { it.key in chosen }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // For example "Lunch after P4". An empty break list gives a blank join, which shows as "no
        // breaks".
        Text(
            "${d.layout.days.joinToString(" ") { dayLabel(it) }}  ·  ${d.periods.size} periods  ·  " +
                d.layout.breaks.joinToString { "${it.label} after P${it.after}" }.ifBlank { "no breaks" },
            style = MaterialTheme.typography.bodySmall,
        )
        OutlinedButton(onClick = { showLayout = true }) { Text("Days & breaks") }
        Text("Classes to build", fontWeight = FontWeight.SemiBold)
        if (d.groups.isEmpty()) Text("No class has students yet.", color = MaterialTheme.colorScheme.outline)
        for (g in d.groups) Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(g.key in chosen, { if (it) chosen += g.key else chosen -= g.key })
            Column(Modifier.weight(1f)) {
                Text(d.label(g))
                Text(
                    (if (vm.hasSavedPlan(g)) "Saved plan" else "Default plan") + " · ${planOf(g).sumOf { it.count }} periods a week",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline,
                )
            }
            TextButton(onClick = { planning = g }) { Text("Plan") }
        }
        Button(enabled = chosenGroups.isNotEmpty(), onClick = { build(chosenGroups) }) { Text("Build timetable") }

        val p = preview
        if (p != null) {
            HorizontalDivider()
            // groups are the ones this preview was built for, which may differ from what is ticked
            // now.
            val (groups, res) = p
            Text(if (res.ok) "Every period is placed." else "Some periods could not be placed:", fontWeight = FontWeight.SemiBold,
                color = if (res.ok) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
            for (problem in res.problems) Text(problem, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            for (g in groups) {
                val cells = res.cells[g.key].orEmpty()
                Text(d.label(g), fontWeight = FontWeight.SemiBold)
                // Cells are looked up as "day|period", and a missing cell shows blank. Each
                // teacher shows only the part of the name before the first space, and an unknown
                // id shows nothing.
                WeekGrid(d.layout.days, gridCols(d.clockOf(g.classId, g.streamId, g.sectionId)), cell = { day, period ->
                    cells["$day|$period"]?.let { c -> c.subject + "\n" + c.teachers.joinToString(", ") { d.staffNames[it].orEmpty().substringBefore(' ') } }.orEmpty()
                })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Enabled whenever any group has cells, even when some periods could not be
                // placed.
                Button(enabled = res.cells.isNotEmpty(), onClick = { vm.saveBuilt(built) }) { Text("Save") }
                // Rebuilds the preview's own groups, not the currently ticked ones.
                OutlinedButton(onClick = { seed += 1; build(groups) }) { Text("Try again") }
                // Clears the preview by writing to the view model's state directly.
                TextButton(onClick = { vm.preview.value = null }) { Text("Discard") }
            }
        }
    }

    if (showLayout) LayoutDialog(vm, d) { showLayout = false }
    // planOf(g) is passed on each recomposition, but PlanDialog copies it only once, so edits in
    // progress are not reset.
    planning?.let { g -> PlanDialog(vm, d, g, planOf(g)) { planning = null } }
}

/** One class's plan: subjects, periods a week and teachers; saved, or copied to its other sections. */
@Composable
private fun PlanDialog(vm: TimetableViewModel, d: TtData, g: TtGroup, start: List<TimetableBuilder.Item>, onDismiss: () -> Unit) {
    // A working copy; nothing reaches the view model until Save or Copy.
    val items = remember { mutableStateListOf<TimetableBuilder.Item>().apply { addAll(start) } }
    var picking by remember { mutableStateOf<Int?>(null) }
    val label = d.label(g)
    // Other sections of the same class and stream, which the copy button targets.
    val others = d.groups.filter { it.classId == g.classId && it.streamId == g.streamId && it.key != g.key }
    // Save stores this group's edited items and closes. Copy hands copyPlan the edited items and
    // the other sections only, then closes.
    TtDialog("Plan of $label", onDismiss, onSave = { vm.savePlan(g, items.toList(), label); onDismiss() }, extra = {
        if (others.isNotEmpty()) TextButton(onClick = { vm.copyPlan(items.toList(), others); onDismiss() }) { Text("Copy to other sections") }
    }) {
        Text("${items.sumOf { it.count }} periods a week", style = MaterialTheme.typography.bodySmall)
        items.forEachIndexed { i, it ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Writes through items[i] rather than the captured item, so edits to other
                        // fields of the row are kept.
                        SmallField("Subject", it.subject, Modifier.weight(1f)) { v -> items[i] = items[i].copy(subject = v) }
                        // Non-digits are stripped: "5a" gives 5. Empty input, or a number too big
                        // for an Int, gives 0.
                        SmallField("A week", it.count.toString(), Modifier.width(72.dp), number = true) { v ->
                            items[i] = items[i].copy(count = v.filter { c -> c.isDigit() }.toIntOrNull() ?: 0)
                        }
                        TextButton(onClick = { items.removeAt(i) }) { Text("✕") }
                    }
                    // Only one row's teacher picker is open at a time; tapping the open row closes
                    // it.
                    TextButton(onClick = { picking = if (picking == i) null else i }) {
                        Text(it.teachers.joinToString { t -> d.staffNames[t].orEmpty() }.ifBlank { "Choose teachers" })
                    }
                    // Only staff returned for this class and stream are offered.
                    if (picking == i) for (t in d.staffFor(g.classId, g.streamId)) {
                        FilterChip(t.id in it.teachers, {
                            val cur = items[i].teachers
                            // Toggles membership, adding the teacher if absent and removing it if
                            // present.
                            items[i] = items[i].copy(teachers = if (t.id in cur) cur - t.id else cur + t.id)
                        }, label = { Text(t.name) })
                    }
                }
            }
        }
        // A new row starts with a blank subject, one period a week and no teachers.
        TextButton(onClick = { items += TimetableBuilder.Item("", 1, emptyList()) }) { Text("Add subject") }
    }
}
