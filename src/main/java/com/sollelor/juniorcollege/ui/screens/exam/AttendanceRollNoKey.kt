/*
 * Sort key selector that returns a student's roll number.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal val AttendanceRollNoKey: (StudentEntity) -> Comparable<*> = { it.rollNo }
