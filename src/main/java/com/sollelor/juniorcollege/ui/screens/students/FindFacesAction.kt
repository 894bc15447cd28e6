package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState

private class FindFacesAction(
    private val vm: PassportPhotosViewModel,
    private val classIdState: MutableState<Long?>,
    private val streamIdState: MutableState<Long?>
) : () -> Unit {
    // Runs only once both a class and a stream are selected.
    override fun invoke() {
        // Both ids are read when invoked, so the latest selection is used; if either is null,
        // nothing happens.
        classIdState.value?.let { c ->
            streamIdState.value?.let { s -> vm.findFaces(c, s) }
        }
    }
}
