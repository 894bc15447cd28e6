/*
 * Sort key selector that returns a student's name as the comparable value.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal val AttendanceStudentNameKey: (StudentEntity) -> Comparable<*> = { it.studentName }
