/*
 * Bundles the fields for creating one exam; the class, batch and stream ids are nullable.
 */
package com.sollelor.juniorcollege.ui.screens.exam

data class NewExamForm(
    val name: String,
    val date: String,
    val maxMarks: Double,
    val passPercent: Double,
    val graceMarks: Double,
    val classId: Long?,
    val batchId: Long?,
    val streamId: Long?,
)
