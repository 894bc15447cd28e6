/*
 * Keys each alumni row by its student's id, so duplicate students share keys.
 */
package com.sollelor.juniorcollege.ui.screens.records

internal object AlumniRowId : (AlumniRow) -> Any {
    override fun invoke(it: AlumniRow): Any = it.student.id
}
