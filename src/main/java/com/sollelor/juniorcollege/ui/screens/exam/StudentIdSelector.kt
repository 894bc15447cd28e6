/*
 * Selector that uses a student's id as the item's key value.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

private object StudentIdSelector : (StudentEntity) -> Any {
    override fun invoke(student: StudentEntity): Any = student.id
}
