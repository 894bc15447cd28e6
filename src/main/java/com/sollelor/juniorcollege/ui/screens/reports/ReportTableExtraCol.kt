package com.sollelor.juniorcollege.ui.screens.reports

/** The one extra column a report table may show after the fixed ones. */
enum class ReportTableExtraCol { NONE, GENDER, CASTE, HOSTEL_ROOM }
