/*
 * Holds one grid cell's raw text entries, with maximum marks defaulting to "100".
 */
package com.sollelor.juniorcollege.ui.screens.reports

data class GridInput(val marks: String = "", val max: String = "100", val absent: Boolean = false)
