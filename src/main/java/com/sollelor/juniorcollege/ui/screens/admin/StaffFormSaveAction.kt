/*
 * Gathers the staff form's current field values and passes them to the save callback in a single
 * call, but only when the name is not blank. The picked classes are reordered and joined into one
 * comma-separated string first. All other fields go out exactly as their states hold them.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class StaffFormSaveAction(
    private val onSave: (String, String, String, String, String, Boolean, String, String, String, String, String) -> Unit,
    private val classOptions: List<String>,
    private val picked: SnapshotStateList<String>,
    private val nameState: MutableState<String>,
    private val designationState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val subjectsState: MutableState<String>,
    private val dojState: MutableState<String>,
    private val activeState: MutableState<Boolean>,
    private val loginState: MutableState<String>,
    private val dobState: MutableState<String>,
    private val fatherNameState: MutableState<String>,
    private val addressState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only name skips the callback silently; no other field is checked.
        if (nameState.value.isNotBlank()) {
            // Known classes keep the option order; classes not among the options follow.
            val ordered = classOptions.filter { picked.contains(it) } +
                picked.filterNot { it in classOptions }
            // Arguments are positional and must follow the callback's parameter order; for
            // example, options [A, B, C] with picked [X, C, A] send "A, C, X" as the seventh
            // argument.
            onSave(
                nameState.value,
                designationState.value,
                phoneState.value,
                subjectsState.value,
                dojState.value,
                activeState.value,
                ordered.joinToString(", "),
                loginState.value,
                dobState.value,
                fatherNameState.value,
                addressState.value,
            )
        }
    }
}
