package com.sollelor.juniorcollege.ui.screens.records

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.ScholarshipStatus
import com.sollelor.juniorcollege.ui.theme.StatusColors
import com.sollelor.juniorcollege.util.ContactActions

/** One figure of a summary row: its label and value. */
data class Kpi(val label: String, val value: String)

/** The figures side by side, one small card each. */
@Composable
fun KpiTripleRow(kpis: List<Kpi>) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (k in kpis) Card(Modifier.weight(1f)) {
            Column(Modifier.padding(10.dp)) {
                Text(k.value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(k.label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** "All" and one chip per year; tapping a chip hands its year (null for All) to [onSelect]. */
@Composable
fun YearChips(years: List<String>, selected: String?, onSelect: (String?) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(selected == null, { onSelect(null) }, label = { Text("All") })
        for (y in years) FilterChip(selected == y, { onSelect(y) }, label = { Text(y) })
    }
}

/** A titled list of counts, each with a bar scaled to the largest; nothing when [bars] is empty. */
@Composable
fun BarBreakdown(title: String, bars: List<Pair<String, Int>>) {
    if (bars.isEmpty()) return
    val max = bars.maxOf { it.second }.coerceAtLeast(1)
    Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    for ((name, count) in bars) {
        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(name, Modifier.width(140.dp), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            LinearProgressIndicator(progress = { count.toFloat() / max }, modifier = Modifier.weight(1f))
            Text("  $count", style = MaterialTheme.typography.bodySmall)
        }
    }
    Spacer(Modifier.height(8.dp))
}

/** A full-width card that opens on tap. */
@Composable
fun KpiCard(onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp), content = content)
    }
}

/** A list card: a leading mark, a heading with its subtitle, and trailing actions. */
@Composable
fun ListRow(
    lead: @Composable () -> Unit,
    heading: String,
    cardSubtitle: String,
    action: @Composable RowScope.() -> Unit,
    onClick: () -> Unit,
) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            lead()
            Column(Modifier.weight(1f)) {
                Text(heading, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(cardSubtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), content = action)
        }
    }
}

/** A round mark with the name's initial in [color] on [background]. */
@Composable
fun RecordsAvatar(name: String, color: Color, background: Color) {
    Box(Modifier.size(36.dp).background(background, CircleShape), contentAlignment = Alignment.Center) {
        Text(name.trim().take(1).uppercase(), color = color, fontWeight = FontWeight.Bold)
    }
}

/** The scholarship reminder text and the colour of each status. */
object ScholarshipReminders {
    fun line(studentName: String, session: String): String =
        "Dear parent, the scholarship application of $studentName for the session $session has not been " +
            "made yet. Please bring the documents to the college office and apply before the last date."

    fun dotColor(status: String): Color = when (status) {
        ScholarshipStatus.SANCTIONED -> StatusColors.good
        ScholarshipStatus.REJECTED, ScholarshipStatus.NOT_APPLIED -> StatusColors.bad
        else -> StatusColors.warn
    }
}

/** Opens the messaging app with each (number, message) in turn; returns how many opened. */
object SmsLauncher {
    fun sendBatch(context: Context, messages: List<Pair<String, String>>): Int {
        val opened = messages.count { (phone, text) -> ContactActions.sendSms(context, phone, text) }
        if (opened == 0) toast(context, "No valid contact number")
        return opened
    }
}

/** The sessions last worked in, newest first, per kind of record (kept in the app's preferences). */
object RecentSessionsHelper {
    fun recordSession(context: Context, kind: String, session: String) {
        if (session.isBlank()) return
        val prefs = context.getSharedPreferences("recent_sessions", Context.MODE_PRIVATE)
        val old = prefs.getString(kind, "").orEmpty().split("\n").filter { it.isNotBlank() && it != session }
        prefs.edit().putString(kind, (listOf(session) + old).take(5).joinToString("\n")).apply()
    }
}
