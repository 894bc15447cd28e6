/*
 * Keys each PassportItem by its student's id, returned as Any.
 */
package com.sollelor.juniorcollege.ui.screens.students

private object ItemStudentId : (PassportItem) -> Any {
    override fun invoke(item: PassportItem) = item.student.id
}
