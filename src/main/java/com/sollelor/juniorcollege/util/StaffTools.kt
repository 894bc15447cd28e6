package com.sollelor.juniorcollege.util

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Looper
import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Helpers for staff check-in, monthly attendance summary and leave balances.
 * Settings are kept as small JSON blobs.
 */
object StaffTools {

    /** Check-in / location settings. */
    data class CheckInSettings(
        val enabled: Boolean = false,
        val lat: Double? = null,
        val lng: Double? = null,
        val radius: Int = 200,
        val lateAfter: String = "8:40",    // check-in after this counts late
        val alertAt: String = "9:00"
    )

    fun parseCheckIn(json: String?): CheckInSettings {
        /**
         * Null or malformed JSON yields all defaults.
         */
        val o = runCatching { JSONObject(json ?: "") }.getOrNull() ?: return CheckInSettings()
        return CheckInSettings(
            enabled = o.optBoolean("enabled", false),
            lat = if (o.has("lat") && !o.isNull("lat")) o.optDouble("lat") else null,
            lng = if (o.has("lng") && !o.isNull("lng")) o.optDouble("lng") else null,
            radius = o.optInt("radius", 200).coerceIn(30, 5000),
            lateAfter = o.optString("late", "8:40").ifBlank { "8:40" },
            alertAt = o.optString("alert", "9:00").ifBlank { "9:00" }
        )
    }

    fun checkInJson(s: CheckInSettings): String = JSONObject()
        .put("enabled", s.enabled)
        .put("lat", s.lat ?: JSONObject.NULL)
        .put("lng", s.lng ?: JSONObject.NULL)
        .put("radius", s.radius)
        .put("late", s.lateAfter)
        .put("alert", s.alertAt)
        .toString()

    /** Leave allocation settings. */
    data class LeaveSettings(
        val cl: Int = 12,        // CL days per leave-year
        val ml: Int = 10,        // ML days per leave-year
        val startMonth: Int = 1  // leave-year starting month (1-12)
    )

    fun parseLeave(json: String?): LeaveSettings {
        // Null or malformed JSON yields defaults. Negative allocations become 0, and the start
        // month is clamped to 1–12.
        val o = runCatching { JSONObject(json ?: "") }.getOrNull() ?: return LeaveSettings()
        return LeaveSettings(
            cl = o.optInt("cl", 12).coerceAtLeast(0),
            ml = o.optInt("ml", 10).coerceAtLeast(0),
            startMonth = o.optInt("start", 1).coerceIn(1, 12)
        )
    }

    fun leaveJson(s: LeaveSettings): String = JSONObject()
        .put("cl", s.cl).put("ml", s.ml).put("start", s.startMonth).toString()

    /** One staff member's leave allocation / usage for the current leave-year. */
    data class LeaveBalance(
        val staff: StaffEntity,
        val clUsed: Int,
        val mlUsed: Int,
        val otherUsed: Int,
        val clLeft: Int,
        val mlLeft: Int
    )

    // ---------------------------------------------------------------- GPS / check-in

    fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Float {
        val r = FloatArray(1)
        // The result is in metres, matching the radius setting.
        Location.distanceBetween(lat1, lng1, lat2, lng2, r)
        return r[0]
    }

    /** Minute-of-day (0..1439) from an epoch-millis timestamp, in the local timezone. */
    fun minuteOf(millis: Long): Int {
        // Uses the device's default timezone, so the same instant can give different minutes on
        // different devices.
        val c = Calendar.getInstance().apply { timeInMillis = millis }
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)
    }

    fun clockMin(t: String): Int? = TimetableClock.toMin(t)

    /**
     * Zero or negative millis means no time and gives an empty string.
     */
    fun timeText(millis: Long): String =
        if (millis <= 0) "" else SimpleDateFormat("h:mm a", Locale.US).format(Date(millis))

    /** True when the check-in timestamp is after the configured "late after" cutoff. */
    fun isLate(checkIn: Long, s: CheckInSettings): Boolean {
        // An unparseable cutoff means no check-in is ever late.
        val cutoff = clockMin(s.lateAfter) ?: return false
        // The comparison is strict and ignores seconds, so a check-in at 8:40:59 with cutoff 8:40
        // is not late.
        return minuteOf(checkIn) > cutoff
    }

    /**
     * End time (minutes-of-day) of the LAST timetable period a staff member teaches on a
     * given day, using the institute clock. Null when they have no teaching on that day or
     * when periods have no usable times.
     */
    fun lastPeriodEnd(
        staffId: Long,
        day: Int,
        entries: List<TimetableEntryEntity>,
        clock: TimetableClock.Clock
    ): Int? =
        entries.filter { !it.isDeleted && it.day == day && staffId in it.teachers() }
            .mapNotNull { clock.win(it).e }
            .maxOrNull()

    /**
     * Best-effort current location. Uses the most accurate cached fix from an enabled
     * provider when it is recent; otherwise requests a fresh read with a 20 s timeout.
     * Returns null when no provider is enabled or no fix could be obtained in time.
     */
    @Suppress("MissingPermission")
    suspend fun currentLocation(context: Context): Location? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) }
        if (providers.isEmpty()) return null

        // 1. Cached fix first. Accept anything up to ~2 minutes old.
        providers.mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .filter { System.currentTimeMillis() - it.time < 2 * 60_000L }
            .minByOrNull { it.accuracy }
            ?.let { return it }

        // 2. No usable cached fix — request a fresh read with a timeout.
        return withTimeoutOrNull(20_000L) {
            suspendCancellableCoroutine<Location?> { cont ->
                if (Build.VERSION.SDK_INT >= 30) {
                    // When GPS is enabled it is listed first and is used for the fresh read;
                    // otherwise network is used.
                    val signal = CancellationSignal()
                    cont.invokeOnCancellation { signal.cancel() }
                    lm.getCurrentLocation(providers.first(), signal, context.mainExecutor) { loc ->
                        if (cont.isActive) cont.resume(loc)
                    }
                } else {
                    val listener = object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            if (cont.isActive) cont.resume(location)
                        }
                    }
                    cont.invokeOnCancellation { lm.removeUpdates(listener) }
                    @Suppress("DEPRECATION")
                    lm.requestSingleUpdate(providers.first(), listener, Looper.getMainLooper())
                }
            }
        }
    }

    // ---------------------------------------------------------------- Monthly summary

    /** All working dates in a "YYYY-MM" month, up to and including `upTo` (YYYY-MM-DD). */
    fun workingDays(month: String, upTo: String, holidays: Set<String>): List<String> {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val cal = Calendar.getInstance().apply { time = fmt.parse("$month-01") ?: Date() }
        val out = ArrayList<String>()
        while (true) {
            val d = fmt.format(cal.time)
            if (!d.startsWith(month)) break
            // The string comparison works because both values are yyyy-MM-dd. The loop stops after
            // upTo or when the month rolls over.
            if (d > upTo) break
            val dow = cal.get(Calendar.DAY_OF_WEEK)
            // Only Sunday is excluded by weekday. Saturdays count as working days.
            if (dow != Calendar.SUNDAY && d !in holidays) out.add(d)
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        return out
    }

    /** One staff member's tally for the month. */
    data class MonthRow(
        val staff: StaffEntity,
        val present: Int,
        val absent: Int,
        val leave: Int,
        val late: Int,
        val leftEarly: Int,
        val notMarked: Int,
        val workingDays: Int
    )

    fun monthly(
        staff: List<StaffEntity>,
        records: List<StaffAttendanceEntity>,
        month: String,
        upTo: String,
        holidays: Set<String>
    ): List<MonthRow> {
        val days = workingDays(month, upTo, holidays).toSet()
        /**
         * Only active, non-deleted staff appear, sorted by name ignoring case.
         */
        return staff.filter { it.isActive && !it.isDeleted }
            .sortedBy { it.name.lowercase() }
            .map { s ->
                val mine = records.filter { it.staffId == s.id && it.date in days }
                val present = mine.count { it.status == StaffAttendanceStatus.PRESENT }
                val absent = mine.count { it.status == StaffAttendanceStatus.ABSENT }
                val leave = mine.count { it.status == StaffAttendanceStatus.LEAVE }
                val late = mine.count { it.late }
                val left = mine.count { it.leftEarly }
                // Distinct dates are counted, so two records on one day reduce notMarked only
                // once.
                val notMarked = days.size - mine.map { it.date }.distinct().size
                MonthRow(s, present, absent, leave, late, left, notMarked, days.size)
            }
    }

    // ---------------------------------------------------------------- Leave balance

    /** Start date (yyyy-MM-dd) of the leave-year that `today` falls in. */
    fun leaveYearStart(today: String, s: LeaveSettings): String {
        // Expects today as yyyy-MM-dd. A shorter or non-numeric string throws here.
        val y = today.take(4).toInt()
        val m = today.substring(5, 7).toInt()
        // Before the start month, today still belongs to the leave-year that began in the previous
        // calendar year. With start month 4 and today in February, the year started last April.
        val startOfYear = if (m >= s.startMonth) y else y - 1
        return "%04d-%02d-01".format(startOfYear, s.startMonth)
    }

    /**
     * Per-staff leave usage in the leave-year containing `today`. Counts approved leave
     * dates grouped by leaveType; compares CL/ML against the allocation in LeaveSettings
     * and reports what's left.
     */
    fun leaveBalances(
        staff: List<StaffEntity>,
        leaves: List<LeaveRequestEntity>,
        holidays: Set<String>,
        s: LeaveSettings,
        today: String
    ): List<LeaveBalance> {
        val yearStart = leaveYearStart(today, s)
        // The next leave-year start minus one day gives the inclusive end. With start month 4 and
        // today in June, the year runs from April 1 to March 31 of the following calendar year.
        val yearEnd = "%04d-%s".format(yearStart.take(4).toInt() + 1, yearStart.substring(5)).let {
            // the day before the next leave-year start
            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val cal = Calendar.getInstance().apply { time = fmt.parse(it) ?: Date() }
            cal.add(Calendar.DAY_OF_MONTH, -1); fmt.format(cal.time)
        }
        fun usedDays(s2: StaffEntity, type: String): Int =
            leaves.filter { !it.isDeleted && it.status == "APPROVED"
                && it.staffId == s2.id && (it.leaveType.ifBlank { "CL" }) == type }
                .sumOf { lr ->
                    val from = maxOf(lr.fromDate, yearStart)
                    val to = minOf(lr.toDate, yearEnd)
                    OfficeLogic.leaveDates(from, to, holidays).size
                }
        return staff.filter { it.isActive && !it.isDeleted }
            .sortedBy { it.name.lowercase() }
            .map { st ->
                val cl = usedDays(st, "CL"); val ml = usedDays(st, "ML"); val other = usedDays(st, "OTHER")
                // Remaining days stop at zero, so overuse shows as 0 left while clUsed or mlUsed
                // still reports the full count.
                LeaveBalance(st, cl, ml, other, (s.cl - cl).coerceAtLeast(0), (s.ml - ml).coerceAtLeast(0))
            }
    }
}
