/*
 * Holds a titled block of text lines with an optional route.
 */
package com.sollelor.juniorcollege.ui.screens.reports

data class BoxPart(val title: String, val lines: List<String>, val route: String?)
