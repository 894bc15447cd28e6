/*
 * Sort key that returns the student's rollNo as is, so the key may be null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

private object RollNoSortKey : (StudentEntity) -> Comparable<*>? {
    override fun invoke(it: StudentEntity) = it.rollNo
}
