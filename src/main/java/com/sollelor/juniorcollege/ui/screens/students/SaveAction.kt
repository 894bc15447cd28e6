package com.sollelor.juniorcollege.ui.screens.students

import android.content.Context

private class SaveAction(
    private val vm: PassportPhotosViewModel,
    private val context: Context,
    private val zipName: String
) : () -> Unit {
    /**
     * Always passes saveToCloud = false (the ZIP only) and the zip name fixed at construction.
     */
    override fun invoke() = vm.finish(context, saveToCloud = false, zipName = zipName)
}
