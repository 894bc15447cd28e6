/*
 * Predicate that is true only when the student's streamId is null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

internal object MissingStream : (StudentEntity) -> Boolean {
    override fun invoke(s: StudentEntity) = s.streamId == null
}
