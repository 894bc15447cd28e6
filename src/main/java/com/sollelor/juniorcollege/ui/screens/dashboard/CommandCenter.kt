package com.sollelor.juniorcollege.ui.screens.dashboard

import com.sollelor.juniorcollege.util.SimpleXlsx

/**
 * The Command Center's morning report: what needs attention today, most urgent first
 * (built by [CommandCenterReportBuilder]).
 */
object CommandCenter {

    /** Urgency of an item; the order of the constants is the order of the report. */
    enum class Level(val label: String) { RED("Urgent"), ORANGE("Today"), YELLOW("To do"), INFO("For information") }

    /** One line of the report: [count] things of one kind, the names behind them, and the screen to open (null = none). */
    data class Item(val level: Level, val count: Int, val text: String, val lines: List<String>, val route: String?)

    /** The whole report; [holiday] names the holiday or "Sunday", null on a working day. */
    data class Report(val college: String, val date: String, val holiday: String?, val items: List<Item>)

    /** The report as one worksheet: one row per item, its names in the last column. */
    fun sheet(report: Report): SimpleXlsx.Sheet = SimpleXlsx.table(
        name = "Morning report",
        title = report.college.uppercase(),
        subtitle = "Morning report — ${report.date}" + (report.holiday?.let { " ($it)" } ?: ""),
        head = listOf("Priority", "Count", "Needs attention", "Details"),
        rows = report.items.map { listOf(it.level.label, it.count, it.text, it.lines.joinToString("\n")) },
        widths = listOf(14.0, 8.0, 40.0, 60.0),
        zebra = true,
        numericColumns = setOf(1),
    )
}
