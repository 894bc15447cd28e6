package com.sollelor.juniorcollege.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity
import com.sollelor.juniorcollege.data.local.entity.LeaveStatus
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import com.sollelor.juniorcollege.ui.nav.Routes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A staff member's alerts: cover duties given to them for today or later, and their leave
 * requests decided in the last week. Each alert becomes one Android notification, once; tapping
 * it opens the app on the alert's screen (the "open_route" extra MainActivity reads).
 */
object AlertNotifier {

    /** One alert; [key] changes when the alert does, so a changed alert is notified again. */
    data class Alert(val key: String, val text: String, val route: String)

    private const val CHANNEL = "alerts"
    private const val WEEK_MS = 7L * 24 * 60 * 60 * 1000

    /**
     * The alerts for [me]: [label] names a class group, [time] gives a cover's bell time.
     */
    fun alertsFor(
        me: StaffEntity, subs: List<SubstitutionEntity>, leaves: List<LeaveRequestEntity>,
        staffNames: Map<Long, String>, label: (Long, Long, Long) -> String, time: (SubstitutionEntity) -> String,
    ): List<Alert> {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val covers = subs.filter { !it.isDeleted && it.substituteStaffId == me.id && it.date >= today }
            .sortedWith(compareBy({ it.date }, { it.period }))
            .map { s ->
                val t = time(s)
                val whom = s.originalStaffId?.let { " for ${staffNames[it] ?: "a colleague"}" }.orEmpty()
                val on = if (s.date == today) "today" else "on ${FlexibleDate.toDisplay(s.date)}"
                Alert("cover:${s.id}:${s.updatedAt}",
                    "Cover duty $on: P${s.period}${if (t.isNotBlank()) " ($t)" else ""} ${label(s.classId, s.streamId, s.sectionId)}$whom",
                    Routes.timetable("cover"))
            }
        val now = System.currentTimeMillis()
        val decided = leaves.filter {
            !it.isDeleted && it.staffId == me.id && it.status != LeaveStatus.PENDING && now - it.decidedAt < WEEK_MS
        }.map { l ->
            val span = if (l.fromDate == l.toDate) FlexibleDate.toDisplay(l.fromDate)
                else "${FlexibleDate.toDisplay(l.fromDate)} to ${FlexibleDate.toDisplay(l.toDate)}"
            Alert("leave:${l.uid}:${l.status}",
                "Your leave ($span) was ${LeaveStatus.label(l.status).lowercase()}" +
                    (if (l.decidedBy.isNotBlank()) " by ${l.decidedBy}" else ""),
                "leave_requests")
        }
        return covers + decided
    }

    /** Posts a notification for each alert not notified before on this phone. */
    fun notifyNew(context: Context, alerts: List<Alert>) {
        val prefs = context.getSharedPreferences("sollelor_alerts", Context.MODE_PRIVATE)
        val seen = prefs.getStringSet("notified", emptySet()).orEmpty()
        val fresh = alerts.filter { it.key !in seen }
        if (fresh.isEmpty()) return
        val nm = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(NotificationChannel(CHANNEL, "Alerts", NotificationManager.IMPORTANCE_DEFAULT))
        }
        for (a in fresh) {
            val open = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?.putExtra("open_route", a.route)
            val n = NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle("College alert")
                .setContentText(a.text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(a.text))
                .setAutoCancel(true)
                .apply {
                    if (open != null) setContentIntent(PendingIntent.getActivity(context, a.key.hashCode(), open,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                }
                .build()
            // Without the notification permission the alert stays on the Alerts card only.
            try { nm.notify(a.key.hashCode(), n) } catch (e: SecurityException) { return }
        }
        // Only the keys of current alerts are kept, so the set does not grow without end.
        prefs.edit().putStringSet("notified", (seen.filter { k -> alerts.any { it.key == k } } + fresh.map { it.key }).toSet()).apply()
    }
}
