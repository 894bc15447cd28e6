/*
 * When invoked, passes the captured substitution to onRemove, leaving the removal itself to that
 * callback.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity

internal class RemoveSubstitutionAction(private val onRemove: (SubstitutionEntity) -> Unit, private val sub: SubstitutionEntity) : () -> Unit {
    override operator fun invoke() {
        onRemove(sub)
    }
}
