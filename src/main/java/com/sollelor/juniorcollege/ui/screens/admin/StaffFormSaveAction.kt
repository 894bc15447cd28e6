package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Collects the form fields into one onSave call, with the picked classes joined into a single
 * string.
 */
class StaffFormSaveAction(
    private val onSave: (String, String, String, String, String, Boolean, String, String, String, String, String) -> Unit,
    private val classOptions: List<String>,
    private val picked: SnapshotStateList<String>,
    private val nameDelegate: MutableState<String>,
    private val designationDelegate: MutableState<String>,
    private val phoneDelegate: MutableState<String>,
    private val subjectsDelegate: MutableState<String>,
    private val dojDelegate: MutableState<String>,
    private val activeDelegate: MutableState<Boolean>,
    private val loginDelegate: MutableState<String>,
    private val dobDelegate: MutableState<String>,
    private val fatherNameDelegate: MutableState<String>,
    private val addressDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only name skips the save, and onSave is not called.
        if (nameDelegate.value.isNotBlank()) {
            // Known classes keep the option order; classes not among the options follow.
            val ordered = classOptions.filter { picked.contains(it) } +
                picked.filterNot { it in classOptions }
            // Arguments are positional and must follow the onSave parameter order. With options
            // [A, B, C] and picked [C, X, A], classes become "A, C, X".
            onSave(
                nameDelegate.value,
                designationDelegate.value,
                phoneDelegate.value,
                subjectsDelegate.value,
                dojDelegate.value,
                activeDelegate.value,
                ordered.joinToString(", "),
                loginDelegate.value,
                dobDelegate.value,
                fatherNameDelegate.value,
                addressDelegate.value,
            )
        }
    }
}
