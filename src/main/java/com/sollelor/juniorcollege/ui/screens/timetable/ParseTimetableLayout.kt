/*
 * Parses stored layout JSON through TimetableBuilder, sized by the period count.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

private fun parseTimetableLayout(json: String, ps: List<com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity>) = com.sollelor.juniorcollege.util.TimetableBuilder.parseLayout(json, ps.size)
