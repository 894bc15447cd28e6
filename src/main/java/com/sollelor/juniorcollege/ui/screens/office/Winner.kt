/*
 * Pairs a student with an award name and optional text.
 */
package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

data class Winner(
    val student: StudentEntity,
    val award: String,
    val text: String? = null,
)
