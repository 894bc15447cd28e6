/*
 * One display row for a student missing a photo, with names resolved.
 */
package com.sollelor.juniorcollege.ui.screens.students

data class PhotoRow(
    val id: Long,
    val name: String,
    val rollNo: String,
    val classStream: String,
)
