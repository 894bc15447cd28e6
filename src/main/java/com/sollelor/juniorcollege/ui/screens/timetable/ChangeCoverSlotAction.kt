/*
 * Marks slot i of the cover plan as the one being changed by storing i in changing.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.MutableState

internal class ChangeCoverSlotAction(private val i: Int, private val changing: MutableState<Int?>) : () -> Unit {
    override operator fun invoke() {
        changing.value = i
    }
}
