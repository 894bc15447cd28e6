/*
 * Pairs a title with a list of entries of any type, possibly null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

data class DqGroup(val title: String, val entries: List<Any?>)
