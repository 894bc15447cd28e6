/*
 * Sort key selector that returns a student's name.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal val PracticalStudentNameKey: (StudentEntity) -> Comparable<*> = { it.studentName }
