/*
 * Joins a list's items into one text, separated by a spaced vertical bar.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

internal object PeriodsLeftTextJoiner : ((List<*>) -> CharSequence) { override fun invoke(it: List<*>): CharSequence = it.joinToString(" | ") }
