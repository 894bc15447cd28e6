/*
 * Holds one period's number, class, stream and section ids, display text and ownership flag.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

data class MyPeriod(
    val s: Int,
    val e: Int,
    val period: Int,
    val classId: Long,
    val streamId: Long,
    val sectionId: Long,
    val text: String,
    val own: Boolean,
)
