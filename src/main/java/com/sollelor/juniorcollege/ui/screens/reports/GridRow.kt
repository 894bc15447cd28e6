/*
 * Carries one student's id, roll number and name for a grid row.
 */
package com.sollelor.juniorcollege.ui.screens.reports

data class GridRow(val studentId: Long, val rollNo: String, val name: String)
