package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.TimetableLogic

/**
 * Cover for a date: the periods whose teachers are absent or on leave (from the day's staff
 * attendance), who is free to take each, one by one or as a plan for the whole day, and the
 * message to the cover teacher. A date handed over in [CoverNav] opens first.
 */
@Composable
internal fun CoverMode(vm: TimetableViewModel, d: TtData) {
    val context = LocalContext.current
    val subs by vm.substitutions.collectAsState()
    var date by remember { mutableStateOf(CoverNav.date?.also { CoverNav.date = null } ?: d.date) }
    LaunchedEffect(date) { vm.setDate(date) }
    var open by remember { mutableStateOf<Long?>(null) }
    val plan = remember { mutableStateListOf<Pair<TimetableLogic.CoverNeed, StaffEntity?>>() }
    val changing = remember { mutableStateOf<Int?>(null) }
    val done = remember { mutableStateOf(false) }
    val onAssign: (TimetableEntryEntity, Long, Long, String) -> Unit = { e, absent, sub, note -> vm.assign(e, absent, sub, date, note) }
    val ck = d.clockOn(date)
    // The needs are worked out against the attendance of the date shown; until the view model
    // has loaded that date, none are listed.
    val needs = if (d.date == date) TimetableLogic.coverNeeds(d.entries, date, d.staffStatus, subs) else emptyList()
    val pretty = FlexibleDate.toDisplay(date)
    fun slotsFor(n: TimetableLogic.CoverNeed) = TimetableLogic.availability(
        n, date, d.staff, d.entries, subs, d.staffStatus, d.classNames, d.streamNames, d.sectionNames, ck,
    )

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        DateField("Date", date, { date = it.ifBlank { ttToday() }; plan.clear(); done.value = false }, Modifier.fillMaxWidth(), clearable = false)
        val away = d.staffStatus.count { it.value.name != "PRESENT" }
        Text(
            if (d.staffStatus.isEmpty()) "No staff attendance marked for $pretty yet: mark the absent teachers first."
            else "$away teacher(s) away  ·  ${needs.size} period(s) need cover  ·  ${needs.count { it.substitution == null }} not covered",
            style = MaterialTheme.typography.bodyMedium,
        )
        for (n in needs) Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(10.dp)) {
                Text(coverPlanLine(ck, d, n), fontWeight = FontWeight.SemiBold)
                val sub = n.substitution
                if (sub != null) {
                    val subStaff = d.staff.firstOrNull { it.id == sub.substituteStaffId }
                    Text("Covered by ${subStaff?.name ?: "?"}", color = MaterialTheme.colorScheme.primary)
                    Row {
                        if (subStaff != null) TextButton(onClick = SendCoverNoticeAction(
                            subStaff, d.group(n.entry.classId, n.entry.streamId, n.entry.sectionId), n.entry, pretty,
                            d.staffNames[n.absentStaffId].orEmpty(), context, ck,
                        )) { Text("Send message") }
                        TextButton(onClick = RemoveSubstitutionAction(vm::removeSubstitution, sub)) { Text("Remove") }
                    }
                } else {
                    TextButton(onClick = { open = if (open == n.entry.id) null else n.entry.id }) {
                        Text(if (open == n.entry.id) "Hide teachers" else "Choose cover")
                    }
                    if (open == n.entry.id) for (slot in slotsFor(n)) {
                        val free = slot.availability == TimetableLogic.Availability.FREE
                        Row(
                            Modifier.fillMaxWidth().clickable(enabled = free, onClick = AssignSubstituteAction(onAssign, n.entry, n, slot))
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(slot.staff.name, Modifier.weight(1f), color = if (free) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline)
                            Text(
                                when (slot.availability) {
                                    TimetableLogic.Availability.FREE -> "free · ${slot.loadToday} today"
                                    TimetableLogic.Availability.BUSY -> "in ${slot.where}"
                                    TimetableLogic.Availability.AWAY -> slot.where
                                },
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
        if (needs.any { it.substitution == null }) {
            HorizontalDivider()
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = {
                    plan.clear()
                    plan.addAll(TimetableLogic.planCover(needs, date, d.staff, d.entries, subs, d.staffStatus, d.classNames, d.streamNames, d.sectionNames, ck))
                    done.value = false
                }) { Text("Plan the whole day") }
            }
        }
        if (plan.isNotEmpty()) {
            Text("Cover plan", fontWeight = FontWeight.SemiBold)
            val fairness = TimetableLogic.coversInMonth(subs, date)
            plan.forEachIndexed { i, (n, staff) ->
                Text("• " + coverPlanLine(ck, d, n), style = MaterialTheme.typography.bodySmall)
                Row(Modifier.clickable(onClick = ChangeCoverSlotAction(i, changing)).padding(start = 12.dp, bottom = 4.dp)) { StaffNameLabel(staff) }
                if (changing.value == i) for (c in TimetableLogic.candidatesFor(
                    n, date, d.staff, d.entries, subs, d.staffStatus, d.classNames, d.streamNames, d.sectionNames, ck, fairness,
                )) {
                    Text(
                        "${c.staff.name} · ${c.loadToday} today · ${fairness[c.staff.id] ?: 0} this month",
                        Modifier.fillMaxWidth().clickable(onClick = AssignCoverAction(plan, i, n, c, changing)).padding(start = 24.dp, top = 4.dp, bottom = 4.dp),
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(enabled = !done.value, onClick = ConfirmCoverPlanAction(plan, onAssign, done)) { Text("Confirm plan") }
                OutlinedButton(onClick = {
                    ContactActions.shareText(context, "Cover needed on $pretty\n" + plan.joinToString("\n", transform = CoverLineBulletFormatter(ck, d)))
                }) { Text("Share list") }
            }
            if (done.value) {
                Text("Plan saved. Tell each cover teacher:", fontWeight = FontWeight.SemiBold)
                for ((staff, lines) in plan.filter { it.second != null }.groupBy({ it.second!! }, { it.first })) {
                    val msg = "Dear ${staff.name}, please take these cover periods on $pretty:\n" +
                        lines.joinToString("\n") { "• " + coverPlanLine(ck, d, it) } + "\nThank you."
                    TextButton(onClick = SendCoverMessageAction(context, staff, msg)) { Text("Message ${staff.name}") }
                }
            }
        }
    }
}
