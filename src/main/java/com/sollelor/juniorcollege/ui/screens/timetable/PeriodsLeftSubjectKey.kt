/*
 * Keys periods-left entries by lowercased subject, so ordering ignores case and "Maths" sits
 * beside "maths".
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.util.TimetableLogic

internal object PeriodsLeftSubjectKey : ((TimetableLogic.PeriodsLeft) -> Comparable<*>) { override fun invoke(it: TimetableLogic.PeriodsLeft): Comparable<*> = it.subject.lowercase() }
